package kr.co.callalin.android.sns;

import android.os.Bundle;

import java.util.List;

/**
 * The answer of a friends query: a code (0 is success), a message, whether more friends follow,
 * and the friends.
 */
public interface NPAuthFriendsListener {
    void onResult(int code, String message, boolean hasNext, List<Bundle> friends);
}
