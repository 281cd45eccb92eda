/*
 * Attaches files given as alternating name and file arguments to a request and sends it to a URL
 * through the base request, which reports a String result to the callback. The three public
 * methods share the same pairing loop and differ only in the final send call: doRequest,
 * doRequestNoLoading or customerRequest.
 */
package com.selrovex.frame.request;

import android.content.Context;

import com.selrovex.frame.util.StringUtil;

import java.io.File;

public class UploadRequest extends BaseRequest<String>
{

    public UploadRequest(Context context, CallBack<String> callBack)
    {
        super(context, callBack);
    }

    public void request(String url, Object... files)
    {
        // Arguments are read in pairs of name then file, so ("avatar", "/sdcard/a.jpg", "doc", f)
        // runs the loop twice; with an odd count such as 5 items, length / 2 is 2 and the last
        // item is ignored.
        for (int i = 0; i < files.length / 2; i++)
        {
            File file = null;
            if (files[2 * i + 1] instanceof String)
            {
                file = new File(StringUtil.toString(files[2 * i + 1]));
            }
            else if (files[2 * i + 1] instanceof File)
            {
                file = (File) files[2 * i + 1];
            }
            // A value that is neither a String nor a File, or a path that does not exist, is
            // skipped without error, so the request can go out with fewer files than were passed.
            if (file != null && file.exists())
            {
                addFile(String.valueOf(files[2 * i]), file);
            }
        }
        doRequest(url);
    }

    public void requestNoLoad(String url, Object... files)
    {
        for (int i = 0; i < files.length / 2; i++)
        {
            File file = null;
            if (files[2 * i + 1] instanceof String)
            {
                file = new File(StringUtil.toString(files[2 * i + 1]));
            }
            else if (files[2 * i + 1] instanceof File)
            {
                file = (File) files[2 * i + 1];
            }
            if (file != null && file.exists())
            {
                addFile(String.valueOf(files[2 * i]), file);
            }
        }
        doRequestNoLoading(url);
    }

    public void requestCustomer(String url, Object... files)
    {
        for (int i = 0; i < files.length / 2; i++)
        {
            File file = null;
            if (files[2 * i + 1] instanceof String)
            {
                file = new File(StringUtil.toString(files[2 * i + 1]));
            }
            else if (files[2 * i + 1] instanceof File)
            {
                file = (File) files[2 * i + 1];
            }
            if (file != null && file.exists())
            {
                addFile(String.valueOf(files[2 * i]), file);
            }
        }
        customerRequest(url);
    }
}
