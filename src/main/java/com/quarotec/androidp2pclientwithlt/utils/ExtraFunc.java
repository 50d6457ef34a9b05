/*
 * Groups unrelated static helpers that share no state. They save a bitmap as full-size and
 * thumbnail JPEGs on a background thread, map the default locale to a language code and turn a PCM
 * buffer into a 0–7 level. They also test two segments for intersection, vibrate the phone, print
 * bytes as hex and append a buffer to a file. Several of them catch and print exceptions instead
 * of throwing.
 */
package com.quarotec.androidp2pclientwithlt.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Environment;
import android.os.Vibrator;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ShortBuffer;
import java.util.Locale;

public class ExtraFunc {
    private static final String TAG = "ExtraFunc";


    public interface SaveBitmapCb{
            void onBitMapSaved();
     }

    /**
     * Returns at once and does the work on a new thread, skipping path or thumbpath when null.
     * Both the copy and the caller's bitmap are recycled afterwards, so the caller must not use
     * bitmap again. cb runs on the worker thread, and only if nothing threw.
     */
    public static void SaveBitmapToImage(final Bitmap bitmap, final String  path,final String thumbpath, final SaveBitmapCb cb){
     new Thread(new Runnable() {
         @Override
         public void run() {
             try {
                 Bitmap copyBitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(),bitmap.getHeight(),false);
                 if(path != null) {
                      File file = new File(path);
                      try (FileOutputStream fos = new FileOutputStream(file)) {
                          copyBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                          fos.flush();
                      }
                  }
                 if(thumbpath != null) {
                       // The thumbnail is 568 px wide, with its height keeping the aspect ratio by
                       // integer division: a 1920×1080 bitmap gives 568×319.
                       Bitmap thumbBitmap = ThumbnailUtils.extractThumbnail(copyBitmap, 568, 568*bitmap.getHeight()/bitmap.getWidth());
                       File file2 = new File(thumbpath);
                       try (FileOutputStream fos2 = new FileOutputStream(file2)) {
                           thumbBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos2);
                           thumbBitmap.recycle();
                           fos2.flush();
                       }
                   }
                  copyBitmap.recycle();
                  bitmap.recycle();
                  if(cb != null)cb.onBitMapSaved();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
     }).start();
     }

     public static void SaveBitmapToImage(final Bitmap bitmap, final String  path,final String thumbpath){
     SaveBitmapToImage(bitmap, path, thumbpath, null);
     }

    /**
     * Returns 1 for Chinese outside Taiwan and 3 for Chinese with country tw, compared in lower
     * case. It returns 2 for any other language or if reading the locale throws; for example zh_HK
     * gives 1 and en_US gives 2.
     */
    public static int GetPlang(){
        try{
           Locale lc = Locale.getDefault();
                 String lg = lc.getLanguage();
                 String ct = lc.getCountry().toLowerCase();
                 Log.i(TAG, "Your phone locale :" + lg+" " +ct);
                 if (lg.equals("zh")) {
                     if(ct.equals("tw")){
                       Log.i(TAG, "Your language is 繁体");
                       return 3;
                     }else {
                      Log.i(TAG, "Your language is simple chinese");
                      return 1;
                     }
                    } else
                   {
                    Log.i(TAG, "Your language is english");
                   }
               } catch (Exception e) {
                e.printStackTrace();
                }
               return 2;
      }

    public static  int calculateAmplitude(byte[] buffer,int bufferReadResult) {
        int maxVal = 0;
        int val;

        // Reads the first bufferReadResult bytes as big-endian 16-bit samples, ByteBuffer's
        // default order. An odd trailing byte is dropped, and only the largest positive sample is
        // kept.
        ShortBuffer shortBuffer = ByteBuffer.wrap(buffer, 0, bufferReadResult).asShortBuffer();
        for(int i = 0; i< shortBuffer.capacity(); ++i){
            val = shortBuffer.get(i);
            if(val > maxVal){
                maxVal = val;
            }
        }

        // The level is 20·log10(max/500) in integer steps of 5, clamped to 0–7. A max of 16000
        // gives ratio 32, then 30.1 truncated to 30, so level 6. A max under 500 gives ratio 0;
        // log10 of 0 is negative infinity, and the clamp turns that into 0.
        int ratio = maxVal/500;
        int level = (int) (20 * Math.log10(Math.abs(ratio)))/5;

        if(level < 0){
            level = 0;
        }
        else if(level > 7){
            level = 7;
        }

        return level;
    }

        /*
         *
         * Line类结构定义，参数是直线两端点的坐标
         *
         */
    public static class Line{
        public double x1, y1;
        public double x2, y2;
        public Line(double x1_, double y1_, double x2_, double y2_){
            this.x1 = x1_;
            this.y1 = y1_;
            this.x2 = x2_;
            this.y2 = y2_;
        }
    }

    /**
     *  判断两条线段是否相交
     * @param l1 第一条线段起点X坐标
     * @param u1 第一条线段起点Y坐标
     * @param r1 第一条线段终点X坐标
     * @param d1 第一条线段终点Y坐标
     * @param l2 第二条线段起点X坐标
     * @param u2 第二条线段起点Y坐标
     * @param r2 第二条线段终点X坐标
     * @param d2 第二条线段终点Y坐标
     * @return true：有相交，false：没有相交
     */
    public static boolean test_intersection(double l1, double u1, double r1,double d1,double l2, double u2,double r2, double d2) {

        //快速排斥实验
        if (!(    ( l1>r1?l1:r1 )<( l2<r2?l2:r2 )
                ||( u1>d1?u1:d1 )<( u2<d2?u2:d2 )
                ||( l2>r2?l2:r2 )<( l1<r1?l1:r1 )
                ||( u2>d2?u2:d2 )<( u1<d1?u1:d1 )   )){

            //跨立实验
            if (!(  ( ( (l1-l2)*(d2-u2)-(u1-u2)*(r2-l2) )
                    *( (r1-l2)*(d2-u2)-(d1-u2)*(r2-l2) )>0 )

                    ||(  ( (l2-l1)*(d1-u1)-(u2-u1)*(r1-l1) )
                    *( (r2-l1)*(d1-u1)-(d2-u1)*(r1-l1) )>0 ))){
                // Reached only when the bounding boxes overlap and neither segment has both
                // endpoints strictly on one side of the other's line. A zero cross product, from
                // touching or collinear segments, counts as a hit. For example, (0,0)-(2,2) and
                // (0,2)-(2,0) give products -16 and -16, so the result is true.
                return true;
            }
        }
        return false;
    }

    public static void ShakeMobile(Context context){
        try {
            // The pattern is off 400 ms, on 500 ms, off 400 ms, on 500 ms, and repeat index -1
            // plays it once. Any failure, such as a missing vibrator service, is printed and
            // ignored.
            Vibrator vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
            long[] pattern = {400, 500, 400, 500}; // OFF/ON/OFF/ON...
            vibrator.vibrate(pattern, -1);
        } catch (Exception e) {
            e.printStackTrace();
        }
     }

    public static void printHexString( String prefix, byte[] b,int len)
   {
         System.out.print(prefix);
         // Prints at most len bytes, never past the array end, to standard output as two-digit
         // uppercase hex: byte -1 becomes FF and 5 becomes 05.
         for (int i = 0; i < b.length&& i < len; i++) {
          String hex = Integer.toHexString(b[i] & 0xFF);
          if (hex.length() == 1) {
          hex = '0' + hex;
          }
          System.out.print(hex.toUpperCase() + " ");
         }
         System.out.println("");
   }

    public static void saveBufferToFile(byte[] data, int len,String fileName){
        try {
            String path = Environment.getExternalStorageDirectory() + "/" + fileName;
            File file = new File(path);
            // Opened in append mode, so repeated calls keep adding to the same file under the
            // external storage root. If len exceeds data.length, write throws and the error is
            // only printed.
            try (FileOutputStream out = new FileOutputStream(file, true)) {
                out.write(data,0,len);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

}
