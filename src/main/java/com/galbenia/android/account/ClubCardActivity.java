/*
 * Shows the signed-in member's card. ButterKnife binds the four views, Picasso loads the card
 * picture scaled to fill the image view, and the points, card number and tier label are filled
 * from the signed-in User. The tier key string picks both the label text and its colour.
 */
package com.galbenia.android.account;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galbenia.android.CarlsonActivity;
import com.galbenia.android.CarlsonApplication;
import com.galbenia.android.R;
import com.galbenia.android.models.User;
import com.galbenia.android.util.StringUtil;
import com.squareup.picasso.Picasso;

public class ClubCardActivity extends CarlsonActivity {
    /**
     * Display the GPP points.
     */
    @BindView(R.id.pointsText) TextView pointsText;

    /**
     * Display the club card status.
     */
    @BindView(R.id.tierText) TextView tierText;

    /**
     * Display the club card number.
     */
    @BindView(R.id.ccNumberText) TextView ccNumberText;

    /**
     * Display the club member card.
     */
    @BindView(R.id.cardImage) ImageView myCardImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_club_card_activity);
        ButterKnife.bind(this);

        User user = ((CarlsonApplication) getApplication()).getSignedInUser();

        // The card picture loads even when no user is signed in; only the text fields depend on
        // the user.
        Picasso.with(this).load(R.drawable.my_card_image).fit().centerCrop().into(myCardImage);

        // Without a signed-in user, the text views keep their layout defaults.
        if (user != null) {
            pointsText.setText(StringUtil.formatPoints(user.getGppPoints()));
            ccNumberText.setText(user.getGppNumber());
            // Keys are compared as strings, checking "4" first, then "3" and "2".
            if ("4".equals(user.getTierKey())) {
                tierText.setText(getString(R.string.TierConcierge));
                tierText.setTextColor(ContextCompat.getColor(this, R.color.carlson_tier_platinum));
            } else if ("3".equals(user.getTierKey())) {
                tierText.setText(getString(R.string.Gold));
                tierText.setTextColor(ContextCompat.getColor(this, R.color.carlson_tier_gold));
            } else if ("2".equals(user.getTierKey())) {
                tierText.setText(getString(R.string.Silver));
                tierText.setTextColor(ContextCompat.getColor(this, R.color.carlson_tier_silver));
            } else {
                tierText.setText(getString(R.string.TierRed));
                tierText.setTextColor(ContextCompat.getColor(this, R.color.carlson_tier_club));
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
