// Stand-in for Play services' games library, which is not served.
package com.google.android.gms.games;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A games player. It is Parcelable, as the player search screen hands players back in an intent.
 */
public class Player implements Parcelable {

    private final String playerId;
    private final String displayName;

    public Player(String playerId, String displayName) {
        this.playerId = playerId;
        this.displayName = displayName;
    }

    public String getPlayerId() {
        return playerId;
    }

    public String getDisplayName() {
        return displayName;
    }

    // The stand-in knows a player by the display name alone
    public String getName() {
        return displayName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(playerId);
        out.writeString(displayName);
    }

    public static final Parcelable.Creator<Player> CREATOR = new Parcelable.Creator<Player>() {
        @Override
        public Player createFromParcel(Parcel in) {
            return new Player(in.readString(), in.readString());
        }

        @Override
        public Player[] newArray(int size) {
            return new Player[size];
        }
    };
}
