/*
 * Holds the outcome of a login-type response. ResponseParser fills status and, when status is 200,
 * also userId and userToken from tags in the reply. The Parcel constructor and its creator rebuild
 * an instance by reading the fields in a fixed order.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public class LoginResult {

    private int type;

    private String extra;

    private String userId;

    private String userToken;

    private int status;

    public LoginResult(int type) {
        this.type = type;
    }

    /**
     * Reads type, extra, userId, userToken and status in exactly that order, so data written in
     * any other order is misread.
     */
    private LoginResult(Parcel parcel) {
        this.type = parcel.readInt();
        this.extra = parcel.readString();
        this.userId = parcel.readString();
        this.userToken = parcel.readString();
        this.status = parcel.readInt();
    }

    public static final Parcelable.Creator CREATOR = new RecordCreator2();

    // Nested so that it can reach the private Parcel constructor.
    static class RecordCreator2 implements Parcelable.Creator {
        public LoginResult createFromParcel(Parcel parcel) {
            return new LoginResult(parcel);
        }

        public LoginResult[] newArray(int size) {
            return new LoginResult[size];
        }
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }

}
