/*
 * Stand-in for Printooth's com.mazenrashed.printooth.ui.ScanningActivity (Printooth isn't served):
 * the screen that picks the printer. It lists the Bluetooth devices paired with this device;
 * choosing one keeps it as Printooth's printer and returns RESULT_OK. Without Bluetooth (or its
 * permission) it says so, and going back returns RESULT_CANCELED.
 */
package com.mazenrashed.printooth.ui;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mazenrashed.printooth.Printooth;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists only the devices already bonded to this one and starts no discovery scan, unlike
 * Printooth's screen, which scans for nearby Bluetooth devices and can pair one it finds; a
 * printer that was never paired in the system settings never shows here.
 */
public class ScanningActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Printooth.init(this);
        setResult(RESULT_CANCELED);
        final List<BluetoothDevice> devices = new ArrayList<>();
        String problem = null;
        try {
            BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
            if (adapter == null) {
                problem = "Bluetooth is not available on this device";
            } else if (!adapter.isEnabled()) {
                problem = "Bluetooth is off";
            } else {
                devices.addAll(adapter.getBondedDevices());
                if (devices.isEmpty()) {
                    problem = "No paired Bluetooth devices";
                }
            }
        } catch (SecurityException e) {
            problem = "Bluetooth permission is missing";
        }
        if (problem != null) {
            TextView message = new TextView(this);
            message.setText(problem);
            setContentView(message);
            return;
        }
        List<String> labels = new ArrayList<>();
        for (BluetoothDevice device : devices) {
            String name;
            try {
                name = device.getName();
            } catch (SecurityException e) {
                name = null;
            }
            labels.add((name == null ? "" : name + " ") + "(" + device.getAddress() + ")");
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, labels));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                BluetoothDevice device = devices.get(position);
                String name;
                try {
                    name = device.getName();
                } catch (SecurityException e) {
                    name = null;
                }
                Printooth.setPrinter(name == null ? device.getAddress() : name, device.getAddress());
                setResult(RESULT_OK);
                finish();
            }
        });
        setContentView(list);
    }
}
