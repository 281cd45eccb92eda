/*
 * Collects file helpers: launching a video viewer for a local file or a URI string, deleting a
 * file, MD5 hex digests of files and strings, writing bytes or Base64 text to a file, reading a
 * whole file as Base64, loading an asset as text, and building a Uri for a file. The I/O and
 * digest methods catch their exceptions, print the stack trace and carry on rather than throw.
 * playLocalVideo relies on getUri to pick between a content Uri and a file Uri.
 */
package com.selrovex.frame.util;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.milaria.encrypt.BASE64Decoder;
import com.milaria.encrypt.BASE64Encoder;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FileUtil
{
    public static void playLocalVideo(Context cxt, String filePath)
    {
        File file = new File(filePath);

        // isPicture is false, so below API 24 this becomes a file Uri from Uri.fromFile.
        Uri uri = getUri(cxt, file, false);

        Intent play = new Intent(Intent.ACTION_VIEW, uri);
        play.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        play.setType("video/*");
        // setDataAndType is needed because setType alone clears the data Uri that the constructor
        // set.
        play.setDataAndType(uri, "video/*");

        cxt.startActivity(play);

    }
    public static void playOnlineVideo(Context cxt, String filePath)
    {
        Uri uri;
        if (!filePath.startsWith("http"))
        {
            filePath = "" + filePath;
        }
        // The path string is parsed as given, so it must already be a complete URI for a viewer to
        // open it.
        uri = Uri.parse(filePath);
        Intent play = new Intent(Intent.ACTION_VIEW, uri);
        play.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        play.setType("video/*");
        play.setDataAndType(uri, "video/*");

        cxt.startActivity(play);
    }

    /**
     * 删除单个文件
     *
     * @param sPath：被删除文件的文件名
     * @return 单个文件删除成功返回true，否则返回false
     */
    public static boolean deleteFile(String sPath)
    {
        // Directories and missing paths give false; for an existing regular file, true is returned
        // once delete() has been called.
        boolean flag = false;
        File file = new File(sPath);
        // 路径为文件且不为空则进行删除
        if (file.isFile() && file.exists())
        {
            file.delete();
            flag = true;
        }
        return flag;
    }

    /**
     * 获取文件的MD5码
     *
     * @param fileName：文件路径（以'/'为分隔）
     * @return -- 文件的MD5码
     */
    public static String getFileMD5(String fileName)
    {
        String md5Str = "";
        File file = new File(fileName);
        if (file != null && file.isFile() && file.exists())
        {
            MessageDigest digest = null;
            FileInputStream in = null;
            // The file is read in 8 KB chunks, so large files are digested without being loaded
            // whole.
            byte buffer[] = new byte[8192];
            int len;
            try
            {
                digest = MessageDigest.getInstance("MD5");
                in = new FileInputStream(file);
                while ((len = in.read(buffer)) != -1)
                {
                    digest.update(buffer, 0, len);
                }
                byte[] bytes = digest.digest();
                for (byte b : bytes)
                {
                    // Masking with 0xFF prevents sign extension: byte -1 gives "ff" rather than
                    // "ffffffff", and byte 10 gives "a", which is padded to "0a", so a successful
                    // digest is 32 hex characters.
                    String temp = Integer.toHexString(b & 0xFF);
                    if (temp.length() == 1)
                    {
                        temp = "0" + temp;
                    }
                    md5Str = md5Str + temp;
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                if (in != null)
                {
                    try
                    {
                        in.close();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }

        // Returns an empty string when the path is not an existing file or the digest fails.
        return md5Str;
    }

    /**
     * 获取字符串的MD5码
     *
     * @param str：要加密的字符串
     * @return 字符串的MD5码
     */
    public static String getEncoderByMd5(String str)
    {
        String md5Str = "";
        // Null or empty input returns an empty string without hashing.
        if (!TextUtils.isEmpty(str))
        {
            MessageDigest digest = null;
            try
            {
                digest = MessageDigest.getInstance("MD5");
                // getBytes() uses the platform default charset, so a given text hashes the same
                // only where that charset matches.
                byte[] bytes = digest.digest(str.getBytes());
                for (byte b : bytes)
                {
                    String temp = Integer.toHexString(b & 0xFF);
                    if (temp.length() == 1)
                    {
                        temp = "0" + temp;
                    }
                    md5Str += temp;
                }
            }
            catch (NoSuchAlgorithmException e)
            {
                e.printStackTrace();
            }
        }

        return md5Str;
    }

    /**
     * 根据byte数组，生成文件
     *
     * @param bytes：组成文件的byte数据
     * @param file：               生成的文件
     */
    public static void createFileWithByte(byte[] bytes, File file)
    {
        BufferedOutputStream bos = null;
        FileOutputStream fos = null;
        try
        {
            // Failures anywhere in this block, including a missing parent directory at
            // createNewFile, are printed and swallowed, so callers get no signal that the file was
            // not written.
            if (file.exists())
            {
                file.delete();
            }
            file.createNewFile();

            fos = new FileOutputStream(file);
            bos = new BufferedOutputStream(fos);
            bos.write(bytes);
            bos.flush();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (fos != null)
            {
                try
                {
                    fos.close();
                }
                catch (IOException e1)
                {
                    e1.printStackTrace();
                }
            }
            if (bos != null)
            {
                try
                {
                    bos.close();
                }
                catch (Exception e1)
                {
                    e1.printStackTrace();
                }
            }
        }
    }

    /**
     * 根据文件路径，读取文件，以base64格式加密
     *
     * @param imgFile：要加密的文件
     * @return 返回文件的base64加密码
     */
    public static String encodeBase64File(String imgFile)
    {
        byte[] buffer = null;
        FileInputStream inputFile = null;
        try
        {
            File file = new File(imgFile);
            inputFile = new FileInputStream(file);
            // The whole file is read into one array sized from file.length() cast to int, so it is
            // held in memory all at once.
            buffer = new byte[(int) file.length()];
            inputFile.read(buffer);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (inputFile != null)
            {
                try
                {
                    inputFile.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
        // If the file cannot be opened, buffer is still null when it reaches the encoder.
        return new BASE64Encoder().encode(buffer);
    }

    /**
     * 根据base64code，生成文件
     *
     * @param base64Code：          base64编码
     * @param file：                      生成的文件
     */
    public static void createFileWithBase64Code(String base64Code, File file)
    {
        byte[] buffer;
        FileOutputStream out = null;
        try
        {
            if (file.exists())
            {
                file.delete();
            }
            // The file is created before decoding, so if decodeBuffer throws, an empty file is
            // left behind.
            file.createNewFile();
            buffer = new BASE64Decoder().decodeBuffer(base64Code);
            out = new FileOutputStream(file.getAbsolutePath());
            out.write(buffer);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (out != null)
            {
                try
                {
                    out.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    public static String getJson(Context context, String fileName)
    {
        StringBuilder stringBuilder = new StringBuilder();
        try
        {
            AssetManager assetManager = context.getAssets();
            BufferedReader bf = new BufferedReader(new InputStreamReader(
                    assetManager.open(fileName)));
            String line;
            // readLine drops line terminators, so the lines are joined with no separator; JSON
            // text still parses, but the line structure is lost.
            while ((line = bf.readLine()) != null)
            {
                stringBuilder.append(line);
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        // On an IOException, whatever was read so far is returned, which is an empty string if the
        // asset could not be opened.
        return stringBuilder.toString();
    }

    public static Uri getUri(Context context, File file, boolean isPicture)
    {
        Uri uri;
        if (Build.VERSION.SDK_INT >= 24)
        {//android 7.0及以上默认开启严格模式，不允许后缀为file类型的uri
            uri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".fileProvider", file);
        }
        else if (isPicture)
        {
            uri = Uri.parse("file://" + file.toString());
        }
        else
        {
            uri = Uri.fromFile(file);
        }

        return uri;
    }
}
