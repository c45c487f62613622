/*
 * Shows the devices the SDK already knows about in a list where each row can be toggled as
 * selected. onCreate runs a fixed sequence: findView binds the list, init copies the SDK device
 * list and hands it to the adapter along with a parallel boolean array, and setTitlebar builds the
 * title bar that addListener then wires. A row tap flips that row's flag in the shared array and
 * redraws the list. The left title button closes the screen.
 */
package com.solmeno.id.device;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.solmeno.data.Device;
import com.solmeno.id.BaseActivity;
import com.solmeno.id.adapter.ExistingDeviceAdapter;
import com.solmeno.id.help.TitlebarHelp;
import com.solmeno.id2.sdk.DOOYAID2Sdk;
import com.solmeno.id2ui.am.R;

import java.util.ArrayList;
import java.util.List;

public class ExistingDeviceActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

    private ListView lvDevice;
    private TitlebarHelp help;
    /**
     * One flag per entry of mBeans at the same index. The adapter is given this exact array, so
     * flipping an entry here changes what the adapter sees.
     */
    private boolean[] mSelects;
    private DOOYAID2Sdk dooyaid2Sdk;
    private List<Device> mBeans = new ArrayList<>();
    private ExistingDeviceAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_existing_device);
        // The order matters: init needs lvDevice from findView, and addListener needs the help
        // object that setTitlebar creates.
        findView();
        init();
        setTitlebar();
        addListener();
    }

    private void findView() {
        lvDevice = (ListView) findViewById(R.id.lv_device);

    }

    private void init() {
        dooyaid2Sdk = DOOYAID2Sdk.getSharedInstance();
        mBeans = new ArrayList<>();

        // A null list from the SDK leaves mBeans empty, so the array below has length 0 and the
        // list shows no rows.
        if (dooyaid2Sdk.getDeviceList() != null) {
            mBeans.addAll(dooyaid2Sdk.getDeviceList());
        }
        // Sized once from the copied list, so three devices give {false, false, false}. Every
        // entry starts unselected.
        mSelects = new boolean[mBeans.size()];
        adapter = new ExistingDeviceAdapter(this, mBeans, mSelects);
        lvDevice.setAdapter(adapter);
        lvDevice.setOnItemClickListener(this);
    }

    private void setTitlebar() {
        help = new TitlebarHelp(getWindow().getDecorView());
        help.btTitlebarLeft.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_back, 0, 0, 0);
        help.btTitlebarLeft.setCompoundDrawablePadding((int) getResources().getDimension(R.dimen.titlebar_bt_padding));
        help.btTitlebarLeft.setText(getResources().getString(R.string.back));
        help.tvTitlebarLeft.setVisibility(View.GONE);
        help.tvTitlebarName.setText(getResources().getString(R.string.addDevice));
        help.ivIco.setVisibility(View.GONE);
        help.btTitlebarRight.setText(getResources().getString(R.string.done));

        help.tvTitlebarRight.setVisibility(View.GONE);
    }

    private void addListener() {
        help.btTitlebarLeft.setOnClickListener(this);
        help.btTitlebarRight.setOnClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Toast.makeText(this, "------", Toast.LENGTH_SHORT).show();
        // position indexes both mBeans and mSelects, so a tap on row 1 flips mSelects[1].
        // notifyDataSetChanged then redraws the rows with the new flags.
        mSelects[position] = !mSelects[position];
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.bt_titlebar_left:
            finish();
            break;
        default:
            break;
        }
    }

}
