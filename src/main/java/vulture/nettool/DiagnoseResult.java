/*
 * Holds a diagnosis result decoded from the onResult JSON in DiagnoseCallback: an int clientMagic,
 * a type and a DiagnoseContent. The content carries user and endpoint ids, running time, send and
 * receive quality scores, and one list of DiagnoseDetail measurements per direction. Each detail
 * holds the set bandwidth, measured bandwidth, loss, jitter, round-trip time, reordering and
 * packet count. The nested content and detail classes implement Parcelable, each with its own
 * write and read order.
 */
package vulture.nettool;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import java.util.ArrayList;

@Keep
public class DiagnoseResult {
    public int clientMagic;
    /**
     * 诊断结果类型
     */
    public String type;
    /**
     * 诊断结果内容
     */
    public DiagnoseContent content;

    /**
     * 诊断结果内容结构体
     */
    @Keep
    public static class DiagnoseContent implements Parcelable {

        @Keep
        public static class DiagnoseDetail implements Parcelable {
            /**
             * 设置带宽
             */
            public int setBandwidth;
            /**
             * 带宽
             */
            public int bandwidth;
            /**
             * 丢包率
             */
            public int lostRate;
            /**
             * 抖动
             */
            public int jitter;
            /**
             * 延迟
             */
            public int rtt;
            /**
             * 乱序率
             */
            public int missorder;
            /**
             * 包数
             */
            public int pktNum;

            /**
             * Assigns the seven measurements in parameter order; no value is range-checked.
             */
            public DiagnoseDetail(int setBandwidth, int bandwidth, int lostRate, int jitter, int rtt, int missorder, int pktNum) {
                this.setBandwidth = setBandwidth;
                this.bandwidth = bandwidth;
                this.lostRate = lostRate;
                this.jitter = jitter;
                this.rtt = rtt;
                this.missorder = missorder;
                this.pktNum = pktNum;
            }

            /**
             * Reads seven ints in exactly the order writeToParcel writes them; a Parcel holds no
             * field names, so swapping two reads, say jitter and rtt, would silently exchange
             * those values rather than fail.
             */
            protected DiagnoseDetail(Parcel in) {
                setBandwidth = in.readInt();
                bandwidth = in.readInt();
                lostRate = in.readInt();
                jitter = in.readInt();
                rtt = in.readInt();
                missorder = in.readInt();
                pktNum = in.readInt();
            }

            /**
             * Returns 0 because no field holds a file descriptor.
             */
            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeInt(setBandwidth);
                dest.writeInt(bandwidth);
                dest.writeInt(lostRate);
                dest.writeInt(jitter);
                dest.writeInt(rtt);
                dest.writeInt(missorder);
                dest.writeInt(pktNum);
            }

            /**
             * Parcel finds this static CREATOR by name to rebuild objects; newArray only allocates
             * an empty array of the requested size.
             */
            public static final Creator<DiagnoseDetail> CREATOR = new Creator<DiagnoseDetail>() {
                @Override
                public DiagnoseDetail createFromParcel(Parcel in) {
                    return new DiagnoseDetail(in);
                }

                @Override
                public DiagnoseDetail[] newArray(int size) {
                    return new DiagnoseDetail[size];
                }
            };

            @Override
            public String toString() {
                return "DiagnoseDetail{" +
                        "setBandwidth=" + setBandwidth +
                        ", bandwidth=" + bandwidth +
                        ", lostRate=" + lostRate +
                        ", jitter=" + jitter +
                        ", rtt=" + rtt +
                        ", missorder=" + missorder +
                        ", pktNum=" + pktNum +
                        '}';
            }
        }

        public long userId;
        public long runningTime;
        public int endpointId;
        public int sendQuality;
        public int recvQuality;
        /**
         * 上行诊断详细信息
         */
        public ArrayList<DiagnoseDetail> sendResult;
        /**
         * 下行诊断详细信息
         */
        public ArrayList<DiagnoseDetail> recvResult;
        public String netId;

        /**
         * The parameter order differs from the field declaration order; both lists are stored as
         * passed in, not copied, so later changes the caller makes to them show up here.
         */
        public DiagnoseContent(int sendQuality,
                               int recvQuality,
                               long userId,
                               String netId,
                               int endpointId,
                               long runningTime,
                               ArrayList<DiagnoseDetail> sendResult,
                               ArrayList<DiagnoseDetail> recvResult
        ) {
            this.sendQuality = sendQuality;
            this.recvQuality = recvQuality;
            this.userId = userId;
            this.netId = netId;
            this.endpointId = endpointId;
            this.runningTime = runningTime;
            this.sendResult = sendResult;
            this.recvResult = recvResult;
        }

        /**
         * Reads sendQuality, recvQuality, userId, netId, endpointId and runningTime in the same
         * order writeToParcel writes them; ints and longs take different widths, so any change on
         * one side must be made on the other.
         */
        protected DiagnoseContent(Parcel in) {
            sendQuality = in.readInt();
            recvQuality = in.readInt();
            userId = in.readLong();
            netId = in.readString();
            endpointId = in.readInt();
            runningTime = in.readLong();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Prints only the two quality scores and both lists; each list renders through
         * ArrayList.toString, which calls DiagnoseDetail.toString on every element, and a null
         * list prints as null.
         */
        @Override
        public String toString() {
            return "DiagnoseContent{" +
                    "sendQuality=" + sendQuality +
                    ", recvQuality=" + recvQuality +
                    ", sendResult=" + sendResult +
                    ", recvResult=" + recvResult +
                    '}';
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(sendQuality);
            dest.writeInt(recvQuality);
            dest.writeLong(userId);
            dest.writeString(netId);
            dest.writeInt(endpointId);
            dest.writeLong(runningTime);
        }

        /**
         * Follows the same CREATOR contract as DiagnoseDetail, rebuilding through the Parcel
         * constructor above.
         */
        public static final Creator<DiagnoseContent> CREATOR = new Creator<DiagnoseContent>() {
            @Override
            public DiagnoseContent createFromParcel(Parcel in) {
                return new DiagnoseContent(in);
            }

            @Override
            public DiagnoseContent[] newArray(int size) {
                return new DiagnoseContent[size];
            }
        };
    }

    /**
     * Stores the three parts as given; nothing here checks content for null.
     */
    public DiagnoseResult(int clientMagic, String type, DiagnoseContent content) {
        this.clientMagic = clientMagic;
        this.type = type;
        this.content = content;
    }
}
