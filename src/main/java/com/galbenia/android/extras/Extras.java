/*
 * Declares the contracts of the extras screen: the view drives the presenter through start,
 * destroy and terms presses, the presenter reads ExtrasData from the model as a Single, and it
 * answers the view with loading state, categories or alerts.
 */
package com.galbenia.android.extras;

import android.support.annotation.Nullable;

import com.galbenia.android.CarlsonMVP;
import com.galbenia.android.models.extras.ExtraCategory;
import com.galbenia.android.models.extras.ExtrasData;

import io.reactivex.Single;

import java.util.Set;

public interface Extras {

    interface Presenter {
        void start();

        void destroy();

        void termsPressed();
    }

    interface View extends CarlsonMVP.View {
        void displayLoadingDialog();
        void hideLoadingDialog();
        void setData(Set<ExtraCategory> extraCategorySet);
        void showAlertDialog(@Nullable Integer title, CharSequence message);
        void showAlertDialog(@Nullable Integer title, int messageId);
    }

    interface Model {
        Single<ExtrasData> getExtrasData();
    }

}
