package com.mitenex.btbmobil;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Application class. Activities cast getApplication() to it to reach the download and network
 * helpers.
 */
public class BTBMobil extends Application
{
    /**
     * Replaces the cached API file under getFilesDir()/api_path_name/api_file_name. The download
     * goes to a .tmp file beside it, so if it fails the old copy stays. Errors inside the try are
     * only logged and never reach the caller.
     */
    public void DownloadFromUrl(String geturl) throws IOException {
        //Bu metot, belirtilen URL'deki dosyayı belirtilen konuma indirmek için kullanılıyor.
        //eğer konumda dosya hala varsa, indirme bitince siliniyor ve yenisi yerine konuyor.
        File CacheFile=new File(getFilesDir()+"/"+getString(R.string.api_path_name)+"/"+getString(R.string.api_file_name));
        File TempFile = new File(CacheFile.getPath() + ".tmp");

        File Path = new File(getFilesDir() + "/" + getString(R.string.api_path_name)); //dosya konumu
        // mkdir creates one level only. Its parent, getFilesDir(), already exists.
        if (!Path.exists()) Path.mkdir(); // eğer konum yoksa oluşturuluyor.
        try {
            URL url = new URL(geturl); //dosyanalacağı adres
            URLConnection conexion = url.openConnection();
            conexion.connect();
            conexion.getContentLength();
            InputStream is = url.openStream();
            FileOutputStream fos = new FileOutputStream(TempFile);
            //dosyayı önce geçici dosyaya yaz.

            byte data[] = new byte[1024];
            int count;
            // read returns -1 at end of stream. A read may fill less than 1024 bytes, so only
            // count bytes are written.
            while ((count = is.read(data)) != -1) {
                fos.write(data, 0, count);
            }
            is.close();
            fos.close();
            if(CacheFile.exists()){
                CacheFile.delete();
            }
            TempFile.renameTo(CacheFile);
        } catch (Exception e) {
            Log.e("HATA OLUŞTU", "Hata: " + e.getMessage());

        }
    }

    public boolean networkControl(){
        // eğer tabletin internet bağlantısı yoksa false, varsa true döndürür.
        ConnectivityManager cm = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // There is no active network when this is null. A connection that is still being set up
        // also counts as online.
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

}
