/*
 * Launcher screen. onCreate makes the crash folder, points the crash handler at it and starts the
 * P2P login, whose result is written into mTvLogin. The connect button sends the trimmed device id
 * in a Bundle to execConnectEx. Two outcomes are possible: an immediate negative return, or a
 * later callback whose result either opens FolderListActivity or shows a toast. The About button
 * passes the P2P layer's version name along.
 */
package com.ixdario.yunpan;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdario.yunpan.p2p.P2pManager;
import com.ixdario.yunpan.utils.Constants;
import com.ixdario.yunpan.utils.CrashHandler;

import java.io.File;

/**
 * The start: installs the crash handler, logs in to the P2P service, connects to a device by its
 * id and opens its folder list; also opens About.
 */
public class MainActivity extends AppCompatActivity {
    private TextView mTvLogin;
    private EditText mEtRmtUid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The folder is made before the handler is given it; mkdirs does nothing when it already
        // exists.
        new File(Constants.CARSH_DIR).mkdirs();
        CrashHandler.getInstance().init(this, Constants.CARSH_DIR);
        mTvLogin = findViewById(R.id.text_login);
        mEtRmtUid = findViewById(R.id.edit_rmt_uuid);

        // The answer comes in two parts: the return value says at once whether the request was
        // taken, and the callback later carries KEY_RESULT, where 0 shows the success text with
        // the own id and any other code is shown as a failure.
        int ret = P2pManager.getInstance().execLogin(new P2pManager.MgrRunnable() {
            @Override
            public void OnReturnResult(Bundle result) {
                int res = result.getInt(Constants.KEY_RESULT);
                mTvLogin.setText(res == 0 ? "登录成功:" + P2pManager.GetSelfUid() : "登录失败:" + res);
            }
        }, this);
        // A refused request shows its negative code at once, without waiting for a callback.
        if (ret < 0) {
            mTvLogin.setText("登录失败:" + ret);
        }

        findViewById(R.id.btn_connect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                connect();
            }
        });
        findViewById(R.id.btn_about).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, AboutActivity.class);
                // About gets the version name under KEY_NEW_VERSION.
                intent.putExtra(Constants.KEY_NEW_VERSION, P2pManager.GetVersionName());
                startActivity(intent);
            }
        });
    }

    private void connect() {
        // Surrounding spaces are dropped; an empty id is still passed on as it is.
        final String rmtUid = mEtRmtUid.getText().toString().trim();
        Bundle extra = new Bundle();
        extra.putString(Constants.KEY_RMT_UUID, rmtUid);
        int ret = P2pManager.getInstance().execConnectEx(new P2pManager.MgrRunnable() {
            @Override
            public void OnReturnResult(final Bundle result) {
                // A failed connect calls back on the P2P worker thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only a positive KEY_RESULT counts as connected; zero and negative codes,
                        // such as -206 for an unknown device, show the failure toast.
                        if (result.getInt(Constants.KEY_RESULT) > 0) {
                            Intent intent = new Intent(MainActivity.this, FolderListActivity.class);
                            intent.putExtra(Constants.KEY_RMT_UUID, rmtUid);
                            // The device's folder listing travels as one string under
                            // KEY_ALL_DIRS, next to the device id.
                            intent.putExtra(Constants.KEY_ALL_DIRS, result.getString(Constants.KEY_ALL_DIRS));
                            startActivity(intent);
                        } else {
                            Toast.makeText(MainActivity.this, "连接设备失败:" + rmtUid, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }, this, extra);
        // A negative return is taken as a missing device id and prompts for one; a failed
        // connection comes later through the callback instead.
        if (ret < 0) {
            Toast.makeText(this, "请输入设备标识", Toast.LENGTH_SHORT).show();
        }
    }
}
