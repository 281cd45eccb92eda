/*
 * Maps file extensions to MIME types in one static table. It turns a list of MIME types, each
 * exact or ending in a wildcard, into the extensions that match them. When the list is null, empty
 * or matches nothing, it falls back to every known extension.
 */
package com.selrovex.jzrealestateregistrationapp.utils.h5;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MimeTypeUtils {

    /**
     * Extension-to-type table, filled once by the static block. Several extensions share one type,
     * so one type can yield more than one suffix.
     */
    private static Map<String, String> allTypes = new HashMap<>();

    static {
        // Keys have no leading dot. Values must be full type/subtype strings, because getSuffixs
        // compares them either exactly or by their major-type prefix.
        allTypes.put("ai", "application/postscript");// Adobe Illustrator file
        allTypes.put("eps", "application/postscript");
        allTypes.put("exe", "application/octet-stream");
        allTypes.put("doc", "application/vnd.ms-word");
        allTypes.put("xls", "application/vnd.ms-excel");
        allTypes.put("ppt", "application/vnd.ms-powerpoint");
        allTypes.put("pps", "application/vnd.ms-powerpoint");
        allTypes.put("pdf", "application/pdf");
        allTypes.put("xml", "application/xml");
        allTypes.put("odt", "application/vnd.oasis.opendocument.text");
        allTypes.put("swf", "application/x-shockwave-flash");
        // archives
        allTypes.put("gz", "application/x-gzip");
        allTypes.put("tgz", "application/x-gzip");
        allTypes.put("bz", "application/x-bzip2");
        allTypes.put("bz2", "application/x-bzip2");
        allTypes.put("tbz", "application/x-bzip2");
        allTypes.put("zip", "application/zip");
        allTypes.put("rar", "application/x-rar");
        allTypes.put("tar", "application/x-tar");
        allTypes.put("7z", "application/x-7z-compressed");
        // text files
        allTypes.put("txt", "text/plain");
        allTypes.put("php", "text/x-php");// PHP source
        allTypes.put("html", "text/html");// HTML document
        allTypes.put("htm", "text/html");
        allTypes.put("js", "text/javascript");// Javascript source
        allTypes.put("css", "text/css");// Cascading style sheets
        allTypes.put("rtf", "text/rtf");// Rich Text Format (RTF)
        allTypes.put("rtfd", "text/rtfd");// RTF with attachments
        allTypes.put("py", "text/x-python");// Python source code
        allTypes.put("java", "text/x-java-source");// Java source code
        allTypes.put("rb", "text/x-ruby");// Ruby source code
        allTypes.put("sh", "text/x-shellscript");// Unix shell script
        allTypes.put("pl", "text/x-perl");// Perl source
        allTypes.put("sql", "text/x-sql");// SQL source
        // images
        allTypes.put("bmp", "image/x-ms-bmp");
        allTypes.put("jpg", "image/jpeg");
        allTypes.put("jpeg", "image/jpeg");
        allTypes.put("gif", "image/gif");
        allTypes.put("png", "image/png");
        allTypes.put("tif", "image/tiff");
        allTypes.put("tiff", "image/tiff");
        allTypes.put("tga", "image/x-targa");
        allTypes.put("psd", "image/vnd.adobe.photoshop");
        // audio
        allTypes.put("mp3", "audio/mpeg");
        allTypes.put("mid", "audio/midi");
        allTypes.put("ogg", "audio/ogg");
        allTypes.put("mp4a", "audio/mp4");
        allTypes.put("wav", "audio/wav");
        allTypes.put("wma", "audio/x-ms-wma");
        // video
        allTypes.put("avi", "video/x-msvideo");
        allTypes.put("dv", "video/x-dv");
        allTypes.put("mp4", "video/mp4");
        allTypes.put("mpeg", "video/mpeg");
        allTypes.put("mpg", "video/mpeg");
        allTypes.put("mov", "video/quicktime");
        allTypes.put("wm", "video/x-ms-wmv");
        allTypes.put("flv", "video/x-flv");
        allTypes.put("mkv", "video/x-matroska");
    }

    /**
     * 获取所有文件后缀
     */
    public static String[] getAllSuffixs() {
        // Copies the keys into an array; the order follows HashMap iteration, so callers should
        // not rely on it.
        List<String> tempKeys = new ArrayList<>();
        for (Map.Entry<String, String> entry : allTypes.entrySet()) {
            if (!tempKeys.contains(entry.getKey())) {
                tempKeys.add(entry.getKey());
            }
        }
        String[] keys = new String[tempKeys.size()];
        for (int i = 0; i < tempKeys.size(); i++) {
            keys[i] = tempKeys.get(i);
        }
        return keys;
    }

    /**
     * 获取筛选的文件后缀
     */
    public static String[] getSuffixs(String[] mimeTypes) {
        String[] suffixes;
        // Null or empty input means no filter, so every known extension is returned.
        if (mimeTypes == null || mimeTypes.length <= 0) {
            suffixes = getAllSuffixs();
        } else {
            List<String> tempKeys = new ArrayList<>();
            for (String type : mimeTypes) {
                for (Map.Entry<String, String> entry : allTypes.entrySet()) {
                    if (type.endsWith("/*")) {
                        String key = type.split("/")[0];
                        if (entry.getValue().startsWith(key + "/") && !tempKeys.contains(entry.getKey())) {
                            tempKeys.add(entry.getKey());
                        }
                    } else {
                        if (type.equals(entry.getValue())) {
                            if (!tempKeys.contains(entry.getKey())) {
                                tempKeys.add(entry.getKey());
                            }
                        }
                    }
                }
            }
            if (tempKeys.size() > 0) {
                suffixes = new String[tempKeys.size()];
                for (int i = 0; i < tempKeys.size(); i++) {
                    suffixes[i] = tempKeys.get(i);
                }
            } else {
                suffixes = getAllSuffixs();
            }
        }
        return suffixes;
    }
}
