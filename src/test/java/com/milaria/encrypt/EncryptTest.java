/*
 * Round-trip tests for the encrypt utilities on data and files made in a temporary folder. The
 * ciphers and the XOR scheme must give back their input, and the file tests compare bytes after
 * encrypting, splitting, merging and copying. The charset tests check detection for GBK, UTF-8 and
 * ASCII files, one after another and on two threads at once.
 */
package com.milaria.encrypt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import com.milaria.encrypt.charset.CharSetUtils;
import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** What com.milaria.encrypt.Test.main runs, on files made here. */
public class EncryptTest {
    /**
     * A fresh folder for each test, deleted afterwards, so files with the same name in different
     * tests never meet.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private static final String HELLO = "hello word!";

    private File file(String name, byte[] content) throws Exception {
        File f = new File(tmp.getRoot(), name);
        Files.write(f.toPath(), content);
        return f;
    }

    /**
     * Seed 7 gives the same bytes on every run.
     */
    private static byte[] random(int n) {
        byte[] b = new byte[n];
        new Random(7).nextBytes(b);
        return b;
    }

    @Test
    public void desTripleDesAesRsaRoundTrip() {
        // One generated key serves DES, triple DES and AES alike.
        String key = DesUtils.generateKey();
        String des = DesUtils.encode(key, HELLO);
        String des3 = DesUtils.encrypt(key, HELLO);
        String aes = AesUtils.encrypt(key, HELLO);
        // The two DES forms must give different ciphertexts for the same key and text.
        assertNotEquals(des, des3);
        assertEquals(HELLO, DesUtils.decode(key, des));
        assertEquals(HELLO, DesUtils.decrypt(key, des3));
        assertEquals(HELLO, AesUtils.decrypt(key, aes));

        // Both directions are checked: public to private and private to public.
        BluRsa rsa = RSAUtils.genKeyPair();
        String byPublic = RSAUtils.encryptByPublicKey(HELLO, rsa.getPublicKey());
        String byPrivate = RSAUtils.encryptByPrivateKey(HELLO, rsa.getPrivateKey());
        assertEquals(HELLO, RSAUtils.decryptByPrivateKey(byPublic, rsa.getPrivateKey()));
        assertEquals(HELLO, RSAUtils.decryptByPublicKey(byPrivate, rsa.getPublicKey()));
    }

    @Test
    public void md5AndXor() {
        // The standard MD5 test vector for "abc".
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Md5Utils.getMd5("abc"));
        String xor = BluEncryptUtils.encrypt(HELLO);
        assertFalse(xor.contains("hello"));
        assertEquals(HELLO, BluEncryptUtils.decrypt(xor));
        // a character above 126 ran past the 26 letters for most random keys
        for (int i = 0; i < 20; i++) {
            // Repeated so that several encrypt calls are checked, not one, with accented and other
            // non-ASCII characters.
            assertEquals("Café ñ", BluEncryptUtils.decrypt(BluEncryptUtils.encrypt("Café ñ")));
        }
    }

    @Test
    public void fileEncryptDecryptCopyDelete() throws Exception {
        byte[] logo = random(30000);
        File src = file("logo.jpg", logo);
        File a = new File(tmp.getRoot(), "a.txt"), b = new File(tmp.getRoot(), "b.jpg");
        File c = new File(tmp.getRoot(), "c.txt"), d = new File(tmp.getRoot(), "d.jpg");
        String key = DesUtils.generateKey();
        FileUtils.encryptFile(key, src, a);
        FileUtils.decryptFile(key, a, b);
        // EncOrDecFile applied twice with the same value 5 must restore the input, while a single
        // pass must change it.
        FileUtils.EncOrDecFile(src, c, 5);
        FileUtils.EncOrDecFile(c, d, 5);
        assertFalse(Arrays.equals(logo, Files.readAllBytes(a.toPath())));
        assertFalse(Arrays.equals(logo, Files.readAllBytes(c.toPath())));
        assertArrayEquals(logo, Files.readAllBytes(b.toPath()));
        assertArrayEquals(logo, Files.readAllBytes(d.toPath()));

        File e = file("e.jpg", new byte[] {1});
        // With false an existing target is kept, so e still holds its 1 byte; with true it is
        // overwritten with b.
        FileUtils.copyFile(b.getPath(), e.getPath(), false);
        assertEquals(1, e.length());
        FileUtils.copyFile(b.getPath(), e.getPath(), true);
        assertArrayEquals(logo, Files.readAllBytes(e.toPath()));

        File dir = tmp.newFolder("dir", "sub");
        file("dir/sub/x.txt", logo);
        // Deletes the parent together with its nested folder and file.
        FileUtils.deleteFileOrDirs(dir.getParentFile());
        assertFalse(dir.getParentFile().exists());
    }

    @Test
    public void splitAndMerge() throws Exception {
        byte[] rar = random(2500);
        // 2500 bytes at 1000 per part give parts of 1000, 1000 and 500 bytes.
        List<String> parts = FileUtils.splitFileBySize(file("uimaker.rar", rar), 1000);
        assertEquals(3, parts.size());
        assertEquals(500, new File(parts.get(2)).length());
        String merged = new File(tmp.getRoot(), "testa.rar").getPath();
        // Merges the ".part" files found in the folder back into testa.rar, which must equal the
        // source byte for byte.
        FileUtils.mergePartFiles(tmp.getRoot().getPath() + File.separator, ".part", 1000, merged);
        assertArrayEquals(rar, Files.readAllBytes(new File(merged).toPath()));
    }

    @Test
    public void charsetOfEachFileDetectedAfterAnother() throws Exception {
        String text = "第一行中文内容\n第二行中文内容，编码检测\n";
        File gbk = file("gbk.txt", text.getBytes(Charset.forName("GBK")));
        File utf8 = file("utf8.txt", text.getBytes("UTF-8"));
        // The GBK bytes of this text are reported as "GB2312".
        assertEquals("GB2312", CharSetUtils.getFileCharset(gbk.getPath()));
        // found was static and never reset: a later file got the earlier one's charset
        assertEquals("UTF-8", CharSetUtils.getFileCharset(utf8.getPath()));
        assertEquals("ASCII", CharSetUtils.getFileCharset(file("a.txt", "plain\n".getBytes()).getPath()));
        // an ASCII first block stopped the reading: the Chinese text after it went unseen
        byte[] head = new byte[2048];
        Arrays.fill(head, (byte) 'x');
        byte[] tail = text.getBytes("UTF-8");
        byte[] mixed = Arrays.copyOf(head, head.length + tail.length);
        System.arraycopy(tail, 0, mixed, head.length, tail.length);
        // The first 2048 bytes are plain ASCII, so the UTF-8 verdict must come from bytes after
        // them.
        assertEquals("UTF-8", CharSetUtils.getFileCharset(file("mixed.txt", mixed).getPath()));
    }

    @Test
    public void charsetDetectedOnTwoThreadsAtOnce() throws Exception {
        String text = "第一行中文内容\n第二行中文内容，编码检测\n";
        String gbk = file("gbk.txt", text.getBytes(Charset.forName("GBK"))).getPath();
        String utf8 = file("utf8.txt", text.getBytes("UTF-8")).getPath();
        // Collects "name charset" labels from both threads; a single wrong answer on either side
        // adds a third entry and fails the assertion.
        Set<String> got = ConcurrentHashMap.newKeySet();
        AtomicBoolean done = new AtomicBoolean();
        Thread other = new Thread(() -> {
            while (!done.get()) got.add("utf8.txt " + CharSetUtils.getFileCharset(utf8));
        });
        other.start();
        // 5000 GBK detections run here while the other thread repeats UTF-8 detection until done
        // is set.
        for (int i = 0; i < 5000; i++) got.add("gbk.txt " + CharSetUtils.getFileCharset(gbk));
        done.set(true);
        other.join();
        // the found flag and encoding, and the tables that building a detector rewrites, were shared by both threads
        assertEquals(new HashSet<>(Arrays.asList("gbk.txt GB2312", "utf8.txt UTF-8")), got);
    }

    @Test
    public void textReadWriteAppend() throws Exception {
        // GB2312 can read GBK bytes of these characters, because they lie in the GB2312 range.
        String path = file("blu.txt", "一\n二\n".getBytes("GBK")).getPath();
        assertEquals("一\n二\n", FileUtils.readTxt(path, "GB2312"));
        assertEquals(Arrays.asList("一", "二"), FileUtils.readTxtAsLines(path, "GB2312"));
        // writeTxt replaces the content and appendTxt adds to its end.
        FileUtils.writeTxt("第一行\n第二行", path, "GB2312");
        FileUtils.appendTxt("\n第三行", path, "GB2312");
        assertEquals(Arrays.asList("第一行", "第二行", "第三行"), FileUtils.readTxtAsLines(path, "GB2312"));
        // The bytes are exactly the written and appended text, with no line ending added by either
        // call.
        assertEquals("第一行\n第二行\n第三行", new String(Files.readAllBytes(new File(path).toPath()), "GBK"));
    }
}
