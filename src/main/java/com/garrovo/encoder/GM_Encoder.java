/*
 * Wraps a native encoder whose state is a 4096-byte Java array that is passed to every native
 * call. create() must run first to allocate that array and hand it to create_jni. The setters then
 * set error-correction level, version, module and quiet-zone sizes, dpi and colors. encode_data or
 * encode_file produces an image, which get_bmp_data_size and get_bmp_data copy out, and
 * encode(String) chains these steps into a Bitmap. Each method except destroy and encode returns
 * the native int unchanged.
 */
package com.garrovo.encoder;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class GM_Encoder {

    /**
     * If the library cannot be loaded, class initialization fails with UnsatisfiedLinkError.
     */
    static //加载encoder动态库(so)
    {
        System.loadLibrary("GM_EncoderJNI");
    }

    /**
     * Fixed length of the byte array that serves as the encoder handle. The native side gets the
     * whole array on every call.
     */
    private static final int ENC_HANDLE_SIZE = 4096;

    /**
     * Null until create() runs, and every other method passes it straight to native code.
     */
    private byte[] m_enc;


    /**
     * A second call replaces m_enc with a new array, so a later destroy() reaches only the newest
     * one.
     */
    public int create()
    {
        m_enc = new byte[ENC_HANDLE_SIZE];
        return create_jni(m_enc);
    }

    /**
     * m_enc is kept after the native call, so the field still refers to the same array afterwards.
     */
    public void destroy()
    {
        destroy_jni(m_enc);
    }

    public int set_min_ecl(int ecl)//设置编码结果的纠错能力等级
    {
        return set_min_ecl_jni(m_enc, ecl);
    }

    public int get_min_ecl()  //返回纠错能力等级
    {
        return get_min_ecl_jni(m_enc);
    }

    public int get_actual_ecl() //返回实际纠错能力等级
    {
        return get_actual_ecl_jni(m_enc);
    }

    public int set_encode_ver(int ver)   //设置编码结果的符号版本
    {
        return set_encode_ver_jni(m_enc,ver);
    }

    public int get_encode_ver()  //符号版本
    {
        return get_encode_ver_jni(m_enc);
    }

    public int get_actual_ver()  //返回编码结果的版本
    {
        return get_actual_ver_jni(m_enc);
    }

    public int set_module_size(int size)  //设置1个模块的宽高，单位像素
    {
        return set_module_size_jni(m_enc,size);
    }

    public int set_module_width(int width)  //设置1个模块的宽度
    {
        return set_module_width_jni(m_enc,width);
    }

    public int set_module_height(int height)  //设置1个模块的高度
    {
        return set_module_height_jni(m_enc,height);
    }

    public int set_qz_size(int size)  //设置静区宽，单位像素
    {
        return set_qz_size_jni(m_enc,size);
    }

    public int set_qz_left(int left)  //设置静区左宽，单位像素
    {
        return set_qz_left_jni(m_enc,left);
    }

    public int set_qz_right(int right)  //设置静区右宽，单位像素
    {
        return set_qz_right_jni(m_enc,right);
    }

    public int set_qz_top(int top)  //设置静区上宽，单位像素
    {
        return set_qz_top_jni(m_enc,top);
    }

    public int set_qz_bottom(int bottom)  //设置静区下宽，单位像素
    {
        return set_qz_bottom_jni(m_enc,bottom);
    }

    public int set_dpi(int dpi)  //设置分辨率，单位dpi
    {
        return set_dpi_jni(m_enc,dpi);
    }

    public int get_dpi()  //返回分辨率，单位dpi
    {
        return get_dpi_jni(m_enc);
    }

    public int set_dark_color(int color)  //设置图像暗模块的颜色
    {
        return set_dark_color_jni(m_enc,color);
    }

    public int get_dark_color()  //返回图像暗模块的颜色
    {
        return get_dark_color_jni(m_enc);
    }

    public int set_light_color(int color)  //设置图像亮模块的颜色
    {
        return set_light_color_jni(m_enc,color);
    }

    public int get_light_color()  //返回图像亮模块的颜色
    {
        return get_light_color_jni(m_enc);
    }

    public int set_dark_bit(int bit)  //设置图像每个暗模块的位数
    {
        return set_dark_bit_jni(m_enc,bit);
    }

    public int get_dark_bit()  //返回图像每个暗模块的位数
    {
        return get_dark_bit_jni(m_enc);
    }

    public int encode_data(byte[] data, int len)  //编码
    {
        return encode_data_jni(m_enc,data,len);
    }

    public int encode_file(String file)  //编码文件
    {
        // getBytes() uses the default charset, which is UTF-8 on Android, and Java adds no
        // terminating zero byte to the path.
        byte[] bfile = file.getBytes();
        return encode_file_jni(m_enc,bfile);
    }

    /**
     * inc_qz and type are passed to native code unchanged.
     */
    public int get_image_width(int inc_qz,int type)   //获取位图数据宽度, inc_qz是否包含静区
    {
        return get_image_width_jni(m_enc,inc_qz,type);
    }

    public int get_image_height(int inc_qz,int type)   //获取位图数据高度, inc_qz是否包含静区
    {
        return get_image_height_jni(m_enc,inc_qz,type);
    }

    public int get_bmp_data_size()   //获取BMP数据大小
    {
        return get_bmp_data_size_jni(m_enc);
    }

    /**
     * encode() sizes this buffer from get_bmp_data_size() before it calls this method.
     */
    public int get_bmp_data(byte[] bmp_buf)  //获取BMP数据
    {
        return get_bmp_data_jni(m_enc,bmp_buf);
    }

    public int save_bmp(String file)  //文件保存BMP
    {
        // The path is converted to bytes the same way as in encode_file.
        byte[] bfile = file.getBytes();
        return save_bmp_jni(m_enc,bfile);
    }

    public Bitmap encode(String data){  //编码并获取Bitmap，编码或取数据失败时返回null

        Bitmap bitmap = null;
        // len counts UTF-8 bytes, not chars: "ab" gives 2, and one CJK character such as "中" gives
        // 3.
        byte[] bdata = data.getBytes();
        int ret = encode_data(bdata,bdata.length);

        // Zero and positive codes count as success, and only negative ones stop the chain.
        if(ret >= 0)
        {
            int bmp_size = get_bmp_data_size();

            // A size of zero or less skips the allocation, and bitmap stays null.
            if(bmp_size > 0) {
                byte[] bmp_buf = new byte[bmp_size];
                ret = get_bmp_data(bmp_buf);
                if (ret >= 0) {
                    // BitmapFactory.decodeByteArray returns null when the bytes are not a
                    // decodable image, so a null result can also come from this step.
                    bitmap = BitmapFactory.decodeByteArray(bmp_buf, 0, bmp_size);
                }
            }
        }
        return bitmap;
    }

    /**
     * Each native method takes the handle array as its first argument.
     */
    private native int create_jni(byte[] enc);

    private native void destroy_jni(byte[] enc);


    private native int set_min_ecl_jni(byte[] enc, int ecl);

    private native int get_min_ecl_jni(byte[] enc);

    private native int get_actual_ecl_jni(byte[] enc);


    private native int set_encode_ver_jni(byte[] enc, int ver);

    private native int get_encode_ver_jni(byte[] enc);

    private native int get_actual_ver_jni(byte[] enc);


    private native int set_module_size_jni(byte[] enc, int size);//设置1个模块的宽高，单位像素

    private native int set_module_width_jni(byte[] enc, int width);//设置1个模块的宽度

    private native int set_module_height_jni(byte[] enc, int height);//设置1个模块的高度


    private native int set_qz_size_jni(byte[] enc, int size);//设置静区宽，单位像素

    private native int set_qz_left_jni(byte[] enc, int left);//设置静区左宽，单位像素

    private native int set_qz_right_jni(byte[] enc, int right);//设置静区右宽，单位像素

    private native int set_qz_top_jni(byte[] enc, int top);//设置静区上宽，单位像素

    private native int set_qz_bottom_jni(byte[] enc, int bottom);//设置静区下宽，单位像素


    private native int set_dpi_jni(byte[] enc, int dpi);//设置分辨率，单位dpi

    private native int get_dpi_jni(byte[] enc);


    private native int set_dark_color_jni(byte[] enc, int color);//设置图像暗模块的颜色

    private native int get_dark_color_jni(byte[] enc);

    private native int set_light_color_jni(byte[] enc, int color);//设置图像亮模块的颜色

    private native int get_light_color_jni(byte[] enc);

    private native int set_dark_bit_jni(byte[] enc, int bit);//设置图像每个暗模块的位数

    private native int get_dark_bit_jni(byte[] enc);


    /**
     * The encode() path passes the full array length as len.
     */
    private native int encode_data_jni(byte[] enc, byte[] data, int len);//编码字节数组

    private native int encode_file_jni(byte[] enc, byte[] file);//编码文件


    private native int get_image_width_jni(byte[] enc, int inc_qz, int type);//获取位图数据宽度, inc_qz是否包含静区

    private native int get_image_height_jni(byte[] enc, int inc_qz, int type);//获取位图数据高度, inc_qz是否包含静区


    private native int get_bmp_data_size_jni(byte[] enc);//获取BMP数据大小

    private native int get_bmp_data_jni(byte[] enc, byte[] bmp_buf);//获取BMP数据


    private native int save_bmp_jni(byte[] enc, byte[] file);//文件保存BMP

}
