/*
 * Shows a user's initials: the first letter of the first name, then the first letter of the last
 * name, so "Sam" and "Reed" give "SR". A null user clears the text.
 */
package com.jallafen.android.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.jallafen.android.common.models.User;

import org.apache.commons.lang3.StringUtils;

public class UserMnemonicView extends TextView {
    public UserMnemonicView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUser(User user) {
        setText(user == null ? "" : StringUtils.left(user.getFirstName(), 1) + StringUtils.left(user.getLastName(), 1));
    }
}
