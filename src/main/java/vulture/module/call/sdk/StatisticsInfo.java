/*
 * Holds one snapshot of call statistics in three final fields that the constructor sets to the
 * maps it is given. The people and content maps are keyed by string, each to a list of per-entry
 * attribute maps, and networkInfo is a single attribute map. The public string constants are key
 * names; this class reads none of them itself.
 */
package vulture.module.call.sdk;

import android.support.annotation.Keep;

import java.util.List;
import java.util.Map;

@Keep
public class StatisticsInfo {

    public static final String KEY_AUDIO_TX_INFO = "audioTxInfo";
    public static final String KEY_AUDIO_RX_INFO = "audioRxInfo";
    public static final String KEY_VIDEO_TX_INFO = "videoTxInfo";
    public static final String KEY_VIDEO_RX_INFO = "videoRxInfo";

    /**
     * 抖动
     */
    public static final String KEY_RX_JITTER = "rxJitter";
    public static final String KEY_TX_JITTER = "txJitter";

    /**
     * 检测到的带宽
     */
    public static final String KEY_RX_DETECT_BW = "rxDetectBw";
    public static final String KEY_TX_DETECT_BW = "txDetectBw";

    /**
     * 实际使用的带宽
     */
    public static final String KEY_ACT_BW = "actBw";

    /**
     * 推送丢包率
     */
    public static final String KEY_TX_LOST = "txLost";

    /**
     * 接收丢包率
     */
    public static final String RX_LOST = "rxLost";

    /**
     * 编码器类型
     */
    public static final String KEY_CODEC_TYPE = "codecType";

    /**
     * 分辨率
     */
    public static final String KEY_RESOLUTION = "resolution";

    /**
     * 帧率
     */
    public static final String KEY_FRAME_RATE = "frameRate";

    public static final String KEY_RTT = "rtt";

    public static final String KEY_DIS_NAME = "disName";


    public final Map<String, List<Map<String, Object>>> people;
    public final Map<String, List<Map<String, Object>>> content;
    public final Map<String, Object> networkInfo;


    public StatisticsInfo(Map<String, List<Map<String, Object>>> people,
                          Map<String, List<Map<String, Object>>> content,
                          Map<String, Object> networkInfo) {
        this.people = people;
        this.content = content;
        this.networkInfo = networkInfo;
    }
}
