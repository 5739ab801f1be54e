/*
 * Contract for a service published under NAME that returns network status as a Message and accepts
 * posted Messages.
 */
package com.jalrovik.netservice;

import android.os.Message;
import android.support.annotation.Keep;

@Keep
public interface IXYNetUtil {

    /**
     * 服务名
     */
    String NAME = "XYNetService";

    /**
     * 获取网络状态
     */

    Message getNetStat(Message target);

    /**
     * 发送消息
     */
    boolean postMessage(Message msg);
}
