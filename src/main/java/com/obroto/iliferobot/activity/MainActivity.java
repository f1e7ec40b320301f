/*
 * Lists the user's devices with their status from the bind manager. The list is reloaded each time
 * the screen resumes and after an unbind succeeds. Each reply replaces devices and is handed to
 * the adapter, and the click handlers look up devices by position. A tapped device starts
 * BaseMapActivity with its name, subdomain, ids, owner and whether the current user owns it. The
 * add control opens SelectDeviceActivity and help opens HelpFeedActivity, while unbinding asks in
 * a dialog first and only OK sends the request.
 */
package com.obroto.iliferobot.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bradalin.cloudservice.AC;
import com.bradalin.cloudservice.PayloadCallback;
import com.bradalin.cloudservice.VoidCallback;
import com.bradalin.service.ACException;
import com.bradalin.service.ACUserDevice;
import com.obroto.iliferobot.R;
import com.obroto.iliferobot.adapter.RobotListAdapter;
import com.obroto.iliferobot.base.BaseActivity;
import com.obroto.iliferobot.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in user's robots with their online state; a robot opens its map screen, the add row
 * starts adding one, and the delete control unbinds after a confirmation.
 */
public class MainActivity extends BaseActivity {

    /**
     * Each load replaces this list rather than changing it. The listeners read the field, so they
     * always index the latest list.
     */
    private List<ACUserDevice> devices = new ArrayList<>();
    private RobotListAdapter adapter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public void initView() {
        RecyclerView rv_device = findViewById(R.id.rv_device);
        rv_device.setLayoutManager(new LinearLayoutManager(this));
        adapter = new RobotListAdapter(this, devices);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter a, View view, int position) {
                // The trailing add row has no device behind it.
                if (position < devices.size()) openDevice(devices.get(position));
            }
        });
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter a, View view, int position) {
                if (view.getId() == R.id.iv_add_device) {
                    startActivity(new Intent(MainActivity.this, SelectDeviceActivity.class));
                } else if (view.getId() == R.id.item_delete) {
                    // The device is taken from the list last loaded, at the moment the control is
                    // tapped.
                    confirmUnbind(devices.get(position));
                }
            }
        });
        rv_device.setAdapter(adapter);
        findViewById(R.id.tv_help).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, HelpFeedActivity.class));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on every return, so robots added, renamed or removed meanwhile show up.
        loadDevices();
    }

    private void loadDevices() {
        AC.bindMgr().listDevicesWithStatus(new PayloadCallback<List<ACUserDevice>>() {
            @Override
            public void success(List<ACUserDevice> list) {
                // A failed load never reaches here, so the previous list stays on screen.
                devices = list;
                adapter.setNewData(devices);
            }

            @Override
            public void error(ACException e) {
                Toast.makeText(MainActivity.this, String.valueOf(e.getMessage()), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void openDevice(ACUserDevice device) {
        Intent intent = new Intent(this, BaseMapActivity.class);
        intent.putExtra("devName", device.getName());
        intent.putExtra("subdomain", device.getSubDomain());
        intent.putExtra("deviceId", device.getDeviceId());
        intent.putExtra("owner", device.getOwner());
        // Only the owner may change the robot's settings.
        intent.putExtra("canChange", device.getOwner() == AC.accountMgr().getUserId());
        intent.putExtra("physicalDeviceId", device.getPhysicalDeviceId());
        startActivity(intent);
    }

    /**
     * The device is fixed when the dialog opens, so a reload in the meantime does not change which
     * device OK unbinds.
     */
    private void confirmUnbind(final ACUserDevice device) {
        new AlertDialog.Builder(this)
                .setMessage(R.string.main_delete_confirm)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AC.bindMgr().unbindDevice(device.getSubDomain(), device.getDeviceId(), new VoidCallback() {
                            @Override
                            public void success() {
                                // Reloads from the server rather than removing the row locally, so
                                // the list matches the server's state.
                                loadDevices();
                            }

                            @Override
                            public void error(ACException e) {
                                // On failure the list is left as it was.
                                Toast.makeText(MainActivity.this, String.valueOf(e.getMessage()), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                })
                .show();
    }
}
