/*
 * Gives every screen that extends it a shared click handler, which starts ServersActivity from the
 * current screen through an explicit intent.
 */
package com.mitenex.btbmobil.Activities;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

/**
 * Ortak temel sınıf. Ayarlar butonunun (settingsButton) android:onClick işleyicisini taşır.
 */
public class BaseActivity extends Activity {

    //Ayarlar butonu kayıtlı sunucuların listesini açıyor.
    public void goToServersActivity(View v) {
        Intent intent = new Intent(this, ServersActivity.class);
        startActivity(intent);
    }
}
