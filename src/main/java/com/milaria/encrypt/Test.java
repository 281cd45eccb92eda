/*
 * Runs each helper once on the sample text "hello word!" and prints the results, following most
 * transforms with their reverse so round trips can be compared by eye. One generated key serves
 * DES, 3DES, AES and the file encryption. A fixed folder supplies the sample files used for the
 * file, split/merge and charset steps.
 */
package com.milaria.encrypt;

import com.milaria.encrypt.charset.CharSetUtils;

import java.io.File;
import java.util.List;

public class Test {

	public static void main(String[] args) 
	{
		String hello = "hello word!";
		
		// The same key string is reused below for 3DES, AES and FileUtils.encryptFile/decryptFile,
		// so all of them share one key format.
		String key = DesUtils.generateKey();
		System.out.println("DES、AES加解密密钥：" + key);
		String des = DesUtils.encode(key, hello);
		System.out.println("DES加密后的结果是：" + des);
		System.out.println("DES解密后的结果是：" + DesUtils.decode(key, des));
		
		String des3 = DesUtils.encrypt(key, hello);
		System.out.println("3DES加密后的结果是：" + des3);
		System.out.println("3DES解密后的结果是：" + DesUtils.decrypt(key, des3));
		String aes = AesUtils.encrypt(key, hello);
		System.out.println("AES加密后的结果是：" + aes);
		System.out.println("AES解密后的结果是：" + AesUtils.decrypt(key, aes));
		
		// Each RSA half encrypts once and the other half decrypts, covering both directions with a
		// single key pair.
		BluRsa rsa = RSAUtils.genKeyPair();
		System.out.println("RSA公钥：" + rsa.getPublicKey());
		System.out.println("RSA私钥：" + rsa.getPrivateKey());
		String rsapublic = RSAUtils.encryptByPublicKey(hello, rsa.getPublicKey());
		System.out.println("RSA公钥加密后的结果是：" + rsapublic);
		System.out.println("RSA私钥解密后的结果是：" + 
				RSAUtils.decryptByPrivateKey(rsapublic, rsa.getPrivateKey()));
		String rsaprivate = RSAUtils.encryptByPrivateKey(hello, rsa.getPrivateKey());
		System.out.println("RSA私钥加密后的结果是：" + rsaprivate);
		System.out.println("RSA公钥解密后的结果是：" + 
				RSAUtils.decryptByPublicKey(rsaprivate, rsa.getPublicKey()));
		
		
		// MD5 is only printed; unlike the steps around it, it has no reverse call.
		System.out.println("MD5加密后的结果是：" +Md5Utils.getMd5(hello));
		// The output changes from run to run because the multiplier, offset and filler letter are
		// random, but decrypt reads them back from the string itself.
		String xor = BluEncryptUtils.encrypt(hello);
		System.out.println("异或加密后的结果是：" + xor);
		System.out.println("异或解密后的结果是：" + BluEncryptUtils.decrypt(xor));
		
		
		System.out.println("BluUUID：" + BluUUID.getUUID());
		
		// Built with File.separator; logo.jpg, uimaker.rar and blu.txt must already exist in this
		// folder.
		String path = File.separator + "Users" + File.separator + "sampleuser" + File.separator + "Documents" + File.separator;
		FileUtils.encryptFile(key, new File(path + "logo.jpg"), new File(path + "a.txt"));
		FileUtils.decryptFile(key, new File(path + "a.txt"), new File(path + "b.jpg"));
		// The second call applies the same argument 5 to c.txt to write d.jpg, mirroring the
		// encryptFile/decryptFile pair above.
		FileUtils.EncOrDecFile(new File(path + "logo.jpg"), new File(path + "c.txt"), 5);
		FileUtils.EncOrDecFile(new File(path + "c.txt"), new File(path + "d.jpg"), 5);
		// The intermediates are deleted only after both have been read back.
		FileUtils.deleteFileOrDirs(new File(path + "a.txt"));
		FileUtils.deleteFileOrDirs(new File(path + "c.txt"));
		FileUtils.copyFile(path + "b.jpg", path + "e.jpg", false);
		List<String> paths = FileUtils.splitFileBySize(new File(path + "uimaker.rar"), 500 * 1024);
		for (String str : paths)
		{
			System.out.println(str);
		}
		// Passes the same 500 * 1024 = 512000 byte size that the split used.
		FileUtils.mergePartFiles(path, ".part", 500 * 1024, path + "testa.rar");
		
		// The detected charset is reused for reading and rewriting, so the text keeps its
		// encoding.
		String charset = CharSetUtils.getFileCharset(path + "blu.txt");
		System.out.println("文件的编码是：" + charset);
		System.out.println(FileUtils.readTxt(path + "blu.txt", charset));
		List<String> strs = FileUtils.readTxtAsLines(path + "blu.txt", charset);
		System.out.println("文件共有" + strs.size() + "行");
		for (String s : strs)
		{
			System.out.println(s);
		}
		FileUtils.writeTxt("第一行\n第二行", path + "blu.txt", charset);
		// The leading "\n" puts the third line on its own line after the two written just above.
		FileUtils.appendTxt("\n" + "第三行", path + "blu.txt", charset);
		
	}

}
