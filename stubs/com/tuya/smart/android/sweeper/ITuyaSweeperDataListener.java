// Stand-in for the vendor SDK (cannot be had): receives the sweeper's data channel messages.
package com.tuya.smart.android.sweeper;

import com.tuya.smart.android.sweeper.bean.SweeperDataBean;

public interface ITuyaSweeperDataListener {
    void onSweeperDataReceived(SweeperDataBean bean);
}
