/*
 * Drives a Bluetooth serial printer. Discovery fills a device set through one broadcast receiver.
 * openConnection either connects directly or first bonds the device, and then a second receiver
 * waits for the bond before connecting. Connecting runs on a background thread that reports its
 * outcome in a static status, which is read through getPrinterStatus. The socket, its streams, the
 * status and the context are static, so every instance shares them. writeData and readData use the
 * socket's streams, and close unregisters the receivers and releases the socket.
 */
package com.midevo.ccfmx.fujitsu.bluelibrary;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class BLEPrinter implements PrinterInterface,Closeable {

    private static final String TAG = BLEPrinter.class.getSimpleName();
    private BluetoothAdapter mBtAdapter;
    private static Context mContext;
    /**
     * Return codes of openConnection only; they are unrelated to the values BLE_STATUS takes.
     */
    private static final int FAILED_BLE_SWITCH_OFF=-1;
    private static final int FAILED_BLE_NOT_SUPPORT=-2;

    /**
     * Volatile because the connection thread and the receivers write it while callers read it. It
     * is -1 at start and when a discovery ends with nothing found, 1 once discovery starts, 2 once
     * connected, -2 when the socket is not connected after connect, and -3 when connecting threw.
     */
    private static volatile int BLE_STATUS=-1;
    /**
     * Shared by every instance: a new connection attempt closes whatever socket is already held
     * here.
     */
    private static BluetoothSocket bluetoothSocket = null;

    /**
     * The standard Serial Port Profile UUID, so the printer is reached over an RFCOMM serial
     * channel.
     */
    private static final UUID uuid  = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private static OutputStream outputStream = null;
    private static InputStream inputStream = null;

    /**
     * Filled by mReceiver and never cleared, so it gathers devices across scans. Whether a device
     * found twice collapses into one entry depends on BlueBean's equals and hashCode.
     */
    private Set<BlueBean> mDeviceSet=new HashSet<>();
    /**
     * Address whose bonding is awaited; boundDeviceReceiver acts only on broadcasts for this
     * device.
     */
    private String mBondAddress;



    public BLEPrinter(Context context) {
        // mContext is static, so the context of the last constructed instance is used by every
        // instance, including for pairing broadcasts and by close.
        this.mContext = context;
        mBtAdapter = BluetoothAdapter.getDefaultAdapter();
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        // Each instance registers its own discovery receiver on the context; close unregisters it.
        mContext.registerReceiver(mReceiver, filter);
    }



    /**
     * 打开与蓝牙打印机的连接
     * @param blueBean 蓝牙打印机基本信息
     * @return 操作状态: 1 once connecting has started (its outcome is read with getPrinterStatus),
     * -1 if Bluetooth is off, -2 if there is no adapter
     */
    @Override
    public int openConnection(BlueBean blueBean) {
        Log.d(TAG, "\u9483\u6fc8\u58ae\u5bee\ufffd\u6fee\u5b2d\u7e5b\u93ba\ufffd...");

        // Must come before checkBlue, which dereferences mBtAdapter.
        if(mBtAdapter==null){
            return FAILED_BLE_NOT_SUPPORT;
        }

        if (!checkBlue()) {
            return FAILED_BLE_SWITCH_OFF;
        }

        // getRemoteDevice throws IllegalArgumentException for a malformed address, which this
        // method does not catch.
        BluetoothDevice bluetoothDevice = mBtAdapter.getRemoteDevice(blueBean.getAddress());
        pairDevice(bluetoothDevice,blueBean.isPair());

        Log.d(TAG, "\u9483\u6fc8\u58ae\u6769\u70b4\u5e34\u93b4\u612c\u59db...");
        // Returns before any connection exists; success means the status later reads "2".
        return 1;
    }

    /**
     * 检查蓝牙接口是否打开
     * @return 打开状态
     */
    private boolean checkBlue() {
        return mBtAdapter.isEnabled();
    }

    /**
     * 配对设备
     * @param blueDevice BluetoothDevice 对象
     * @param isPair 是否配对
     */
    private void pairDevice( BluetoothDevice blueDevice,boolean isPair) {

        // The bond receiver is registered before createBond is called, so no bond broadcast can be
        // missed.
        if(!isPair){
            mBondAddress = blueDevice.getAddress();
            IntentFilter boundFilter = new IntentFilter();
            boundFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
            mContext.registerReceiver(boundDeviceReceiver, boundFilter);

            try {
                // createBond is reached through reflection. A failure is only printed, which
                // leaves the receiver registered and the status unchanged.
                Method createBondMethod = BluetoothDevice.class.getMethod("createBond");
                 createBondMethod.invoke(blueDevice);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }else{
            //直接连接设备
            startConnection(blueDevice.getAddress());
        }


    }

    /**
     * 创建连接的线程
     * @param address 打印机的物理地址
     */
    private void startConnection(String address) {
        // A new thread is needed because BluetoothSocket.connect blocks until it connects or
        // fails.
        new Thread() {
            @Override
            public void run() {
                connectBluetoothDevice(address);
            }
        }.start();
    }

    /**
     * 连接蓝牙打印机
     * @param address  蓝的牙地址
     */
    private void connectBluetoothDevice(String address) {
        try {
            // Closing the previous socket first keeps at most one socket open across all
            // instances.
            if (bluetoothSocket != null)
                bluetoothSocket.close();

            BluetoothDevice device = mBtAdapter.getRemoteDevice(address);
            bluetoothSocket = device.createRfcommSocketToServiceRecord(uuid);
            bluetoothSocket.connect();

            if (bluetoothSocket.isConnected()) {
                outputStream = bluetoothSocket.getOutputStream();
                inputStream = bluetoothSocket.getInputStream();
                // The streams are assigned before the volatile write of 2, so a caller that reads
                // status 2 also sees the streams.
                BLE_STATUS=2;

            } else {
                BLE_STATUS=-2;

            }
        }catch(Exception e){

            // Any exception, including one from getRemoteDevice or connect, ends as -3.
            BLE_STATUS=-3;

        }
    }

    public void startScanDevices(){
        Log.d(TAG, "\u9483\u6fc8\u58ae\u5bee\ufffd\u6fee\u5b2b\u58c2\u93bb\ufffd...");
        // Asynchronous: mReceiver sets the status to 1 when discovery starts and adds each device
        // it reports.
        mBtAdapter.startDiscovery();
    }
    public void stopScanDevices(){
        if(mBtAdapter != null && mBtAdapter.isDiscovering()) {
            mBtAdapter.cancelDiscovery();
        }
    }


    /**
     * Builds beans marked as paired from the adapter's bonded devices; with none bonded, an empty
     * set is returned.
     */
    public Set<BlueBean> getPairedDevices(){
        Set<BlueBean> pairedSet=new HashSet<>();
        Set<BluetoothDevice> pairedDevices = mBtAdapter.getBondedDevices();
        if (pairedDevices.size() > 0) {
            for (BluetoothDevice device : pairedDevices) {
                BlueBean mBean=new BlueBean();
                mBean.setName(device.getName());
                mBean.setAddress(device.getAddress());
                mBean.setPair(true);
                 pairedSet.add(mBean);
            }
            return pairedSet;

        }else{
            return pairedSet;
        }
    }

    /**
     * Returns null rather than an empty list when nothing has been found. The order follows
     * HashSet iteration, so it is unspecified.
     */
    public List<BlueBean> getScanedDevices(){
        List<BlueBean> mList = null;
        if(mDeviceSet!=null && mDeviceSet.size() !=0) {
            mList = new ArrayList<>();
            for (BlueBean blueBean : mDeviceSet) {
                mList.add(blueBean);
            }
        }

        return mList;
    }


    /**
     * 广播接收器
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // An action matches at most one of these three independent checks.
            if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
                 BLE_STATUS=1;
            }
            if (BluetoothDevice.ACTION_FOUND.equals(action)){
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                boolean paired=false;
                // The paired flag reflects the bond state at the moment the device was found.
                if(device.getBondState()==BluetoothDevice.BOND_BONDED){
                   paired=true;
                }
                BlueBean mBean=new BlueBean();
                mBean.setName(device.getName());
                mBean.setAddress(device.getAddress());
                mBean.setPair(paired);
                mDeviceSet.add(mBean);


            }
            if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                // With devices found, the status keeps the value set when discovery started.
                if(mDeviceSet.size()==0){
                    BLE_STATUS=-1;
                }

            }
        }
    };



    /**
     * 更新设备配对状态的广播接收器。
     */
    private BroadcastReceiver boundDeviceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {

                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Bond changes of other devices are not ours to act on.
                if (!device.getAddress().equals(mBondAddress)) {
                    return;
                }
                // BOND_NONE means bonding failed or was removed, so the receiver is dropped
                // without connecting. BONDING falls to default and keeps waiting.
                switch (device.getBondState()) {

                    case BluetoothDevice.BOND_NONE:

                        mContext.unregisterReceiver(boundDeviceReceiver);
                        break;

                    case BluetoothDevice.BOND_BONDED:

                        // Unregistering right after starting means a single bond wait leads to
                        // exactly one connection attempt.
                        startConnection(device.getAddress());
                        mContext.unregisterReceiver(boundDeviceReceiver);
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * 关闭打印机连接（蓝牙连接）
     *
     * @return 操作状态
     */
    @Override
    public int closeConnection() {
        // Returns -1 only when closing the socket throws; with no socket it returns 1.
        if (mBtAdapter.isDiscovering()) {
            mBtAdapter.cancelDiscovery();
        }
        if (bluetoothSocket != null) {
            try {
                bluetoothSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
                return -1;
            }
        }
        return 1;
    }

    /**
     * 将指令写入蓝牙打印机
     *
     * @return 操作状态
     */
    @Override
    public int writeData(byte[] outData) {
        // Stays -1 unless the whole array was written without an IOException. Before a connection
        // has handed over its stream there is nothing to write to.
        int status = -1;
        if (outputStream == null) {
            return status;
        }
        try {
            outputStream.write(outData);
            status = 1;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return status;
    }

    /**
     * 获取蓝牙打印机的输入流
     */
    public static InputStream getInputStream() {
        // Shared static stream; it is null until the first successful connection.
        return inputStream;
    }


    /**
     * 从打印机中读取响应。
     *
     * @return 打印机的响应。
     */
    @Override
    public String readData() {
        // Null when there is no connection or the printer has sent nothing yet.
        try {
            // available gives the bytes that can be read without blocking, so this call never
            // waits for the printer.
            if (inputStream == null || inputStream.available() <= 0) {
                return null;
            }
            // read may return fewer bytes than available reported, so only length bytes are
            // decoded, as GB18030.
            byte[] buffer = new byte[inputStream.available()];
            int length = inputStream.read(buffer);
            return new String(buffer, 0, length, "GB18030");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * 获取当前的打印机状态。
     *
     * @return 当前的打印机状态: BLE_STATUS as text, so "2" once connected and "-2" or "-3" when
     * connecting failed.
     */
    public String getPrinterStatus() {
        // -1 also appears before any activity, so it does not by itself mean a scan found nothing.
        return String.valueOf(BLE_STATUS);
    }


    /**
     * 关闭此流和任何资源时调用。
     *
     * @throws IOException
     */
    @Override
    public void close() throws IOException {
        // Releases the discovery receiver, a pairing still awaited, the socket and the output stream.
        for (BroadcastReceiver receiver : new BroadcastReceiver[]{mReceiver, boundDeviceReceiver}) {
            try {
                mContext.unregisterReceiver(receiver);
            } catch (IllegalArgumentException notRegistered) {
                // Closed before, or no pairing was awaited.
            }
        }
        closeConnection();
        if (outputStream != null) {
            outputStream.close();
        }
    }
}
