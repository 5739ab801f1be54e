/*
 * Holds an exception report from the native diagnosis: a string clientMagic, a type, and content
 * with an error code and a user id. DiagnoseCallback fills it from the onException JSON and posts
 * it on the EventBus. Both it and its nested content can be written to a Parcel and rebuilt from
 * one.
 */
package vulture.nettool;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

/**
 * 诊断结果异常
 */
@Keep
public class DiagnoseException implements Parcelable {
    public String clientMagic;
    /**
     * 诊断结果类型
     */
    public String type;
    /**
     * 诊断结果异常
     */
    public ExceptionContent content;

    /**
     * 诊断结果异常数据结构
     */
    @Keep
    public static class ExceptionContent implements Parcelable {
        public int errCode;
        public long userId;

        public ExceptionContent(int errCode, long userId) {
            this.errCode = errCode;
            this.userId = userId;
        }

        /**
         * Reads errCode as an int and then userId as a long, the same order writeToParcel writes
         * them; a Parcel has no field names, so any mismatch would misread the bytes.
         */
        protected ExceptionContent(Parcel in) {
            errCode = in.readInt();
            userId = in.readLong();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(errCode);
            dest.writeLong(userId);
        }

        /**
         * Parcel looks up this static CREATOR to rebuild instances; newArray only allocates an
         * empty typed array of the requested size.
         */
        public static final Creator<ExceptionContent> CREATOR = new Creator<ExceptionContent>() {
            @Override
            public ExceptionContent createFromParcel(Parcel in) {
                return new ExceptionContent(in);
            }

            @Override
            public ExceptionContent[] newArray(int size) {
                return new ExceptionContent[size];
            }
        };
    }


    /**
     * Reads clientMagic and then type, mirroring the order of writeToParcel below.
     */
    protected DiagnoseException(Parcel in) {
        clientMagic = in.readString();
        type = in.readString();
    }

    public DiagnoseException(String clientMagic, String type, ExceptionContent content) {
        this.clientMagic = clientMagic;
        this.type = type;
        this.content = content;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(clientMagic);
        dest.writeString(type);
    }

    public static final Creator<DiagnoseException> CREATOR = new Creator<DiagnoseException>() {
        @Override
        public DiagnoseException createFromParcel(Parcel in) {
            return new DiagnoseException(in);
        }

        @Override
        public DiagnoseException[] newArray(int size) {
            return new DiagnoseException[size];
        }
    };
}
