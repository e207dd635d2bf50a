/*
 * Loads the extras screen's data: one service request, made with the app's language code, is
 * shared by two branches, one reading the terms text and one rebuilding the category set. The
 * category branch flattens the categories into (name, detail) pairs, asks the Button SDK for an
 * app action for each detail, keeps only those that get one, then regroups and sorts them.
 * Single.zip joins the two results into a new ExtrasData for the caller.
 */
package com.galbenia.android.extras;

import android.content.Context;
import android.location.Location;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.galbenia.android.CarlsonApplication;
import com.galbenia.android.JsonServiceClient;
import com.galbenia.android.models.extras.ExtraCategory;
import com.galbenia.android.models.extras.ExtraDetail;
import com.galbenia.android.models.extras.ExtrasData;
import com.crashlytics.android.Crashlytics;
import com.usebutton.sdk.Button;
import com.usebutton.sdk.ButtonContext;
import com.usebutton.sdk.models.AppAction;

import io.reactivex.Maybe;
import io.reactivex.MaybeEmitter;
import io.reactivex.MaybeOnSubscribe;
import io.reactivex.MaybeSource;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.BiConsumer;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Function;
import io.reactivex.observables.ConnectableObservable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

public class ExtrasDataSource implements Extras.Model {
    /**
     * Tag for the Crashlytics debug logs written while resolving button actions.
     */
    private static String TAG = "ExtrasDataSource";

    private Context context = null;

    public ExtrasDataSource(@NonNull Context context) {
        this.context = context;
    }

    @Override
    public Single<ExtrasData> getExtrasData() {
        String locale = ((CarlsonApplication)context.getApplicationContext()).getLangCode();
        // replay shares one upstream between the two zip branches, so a single service request
        // feeds both, and keeps its answer for a branch that subscribes after it has come.
        // Without it, each branch would issue its own request.
        ConnectableObservable<ExtrasData> extrasDataObservable =
                JsonServiceClient.getClient((CarlsonApplication)context.getApplicationContext())
                .getExtrasData(locale).subscribeOn(Schedulers.io()).replay();

        // Neither branch subscribes until the returned Single is subscribed; zip then waits for
        // both results and fails if either branch fails.
        Single<ExtrasData> extrasDataSingle = Single.zip(
                getCategorySetSource(extrasDataObservable),
                getTermsSource(extrasDataObservable),
                new BiFunction<SortedSet<ExtraCategory>, String, ExtrasData>() {

                    @Override
                    public ExtrasData apply(
                            @io.reactivex.annotations.NonNull SortedSet<ExtraCategory> extraCategorySet,
                            @io.reactivex.annotations.NonNull String terms) throws Exception {
                        return new ExtrasData(terms, extraCategorySet);
                    }
                });
        // Connecting starts the request now rather than on subscription; replay holds the answer
        // so the zip branches, which subscribe later, still receive it.
        extrasDataObservable.connect();
        return extrasDataSingle;
    }

    private SingleSource<String> getTermsSource(
            ConnectableObservable<ExtrasData> extrasDataObservable) {
        // firstOrError takes the one replayed value; if the service completes without a value,
        // this branch fails with NoSuchElementException.
        SingleSource<String> termsSingleSource = extrasDataObservable.subscribeOn(Schedulers.io())
                .map(new Function<ExtrasData, String>() {

                    @Override
                    public String apply(
                            @io.reactivex.annotations.NonNull ExtrasData extrasData)
                            throws Exception {
                        // Only the terms string is kept here; the categories of the same response
                        // are handled by the other branch.
                        return extrasData.getTermsAndConditions();
                    }
                }).observeOn(AndroidSchedulers.mainThread()).firstOrError();

        return termsSingleSource;
    }

    private SingleSource<SortedSet<ExtraCategory>> getCategorySetSource(ConnectableObservable<ExtrasData> extrasObservable) {
        // Splitting runs on the io scheduler; observeOn then moves the pairs to the main thread
        // before the Button SDK is called.
        Single<SortedSet<ExtraCategory>> categorySetSingle = extrasObservable.subscribeOn(
                Schedulers.io())
                .flatMap(new Function<ExtrasData, ObservableSource<Pair<String, ExtraDetail>>>() {

                    @Override
                    public ObservableSource<Pair<String, ExtraDetail>> apply(
                            ExtrasData extrasData) throws Exception {
                        return splitIntoCategoryNameAndDetails(extrasData);
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .flatMapMaybe(new Function<Pair<String, ExtraDetail>, MaybeSource<Pair<String, ExtraDetail>>>() {

                    @Override
                    public MaybeSource<Pair<String, ExtraDetail>> apply(
                            Pair<String, ExtraDetail> extraCategoryDetailPair) throws Exception {
                        // Each pair is looked up on its own; a Maybe that completes empty drops
                        // its pair, and answers can arrive in any order, which is why the lists
                        // are sorted afterwards.
                        return addActionToDetail(extraCategoryDetailPair);
                    }
                })
                .collectInto(new HashMap<String, List<ExtraDetail>>(),
                        new BiConsumer<HashMap<String, List<ExtraDetail>>, Pair<String, ExtraDetail>>() {

                            @Override
                            public void accept(HashMap<String, List<ExtraDetail>> categoryMap,
                                               Pair<String, ExtraDetail> categoryDetailPair) throws Exception {

                                // Groups details under their category name, creating each list on
                                // the first detail seen; pairs (SHOPPING, Uber), (DELIVERY, Resy),
                                // (SHOPPING, Amazon) give SHOPPING with [Uber, Amazon] and
                                // DELIVERY with [Resy].
                                List<ExtraDetail> extraDetails = null;
                                if ((extraDetails = categoryMap.get(categoryDetailPair.first)) == null) {
                                    extraDetails = new ArrayList<>();
                                    categoryMap.put(categoryDetailPair.first, extraDetails);
                                }
                                extraDetails.add(categoryDetailPair.second);

                            }
                        })
                .map(new Function<HashMap<String, List<ExtraDetail>>, SortedSet<ExtraCategory>>() {

                    @Override
                    public SortedSet<ExtraCategory> apply(
                            @io.reactivex.annotations.NonNull HashMap<String, List<ExtraDetail>> categoryMap)
                            throws Exception {
                        // Orders categories by display name, for example DELIVERY before SHOPPING;
                        // the comparator treats equal names as one entry, but map keys are unique
                        // so no category is lost.
                        SortedSet<ExtraCategory> categorySet =
                                new TreeSet<>(new Comparator<ExtraCategory>() {

                                    @Override
                                    public int compare(ExtraCategory category1, ExtraCategory category2) {
                                        return category1.getDisplayName()
                                                .compareTo(category2.getDisplayName());
                                    }
                                });

                        for (String displayName : categoryMap.keySet()) {
                            List<ExtraDetail> extras = categoryMap.get(displayName);
                            // Sorts each category's details by button name ignoring case, so
                            // "amazon" comes before "Uber".
                            Collections.sort(extras, new Comparator<ExtraDetail>() {

                                @Override
                                public int compare(ExtraDetail o1, ExtraDetail o2) {
                                    return o1.getButtonName().compareToIgnoreCase(o2.getButtonName());
                                }
                            });
                            categorySet.add(new ExtraCategory(displayName, extras));
                        }
                        return categorySet;
                    }
                });

        return categorySetSingle;
    }

    /**
     * Resolves one detail into its app action and emits the same pair once the action is set, or
     * completes empty when the SDK has no action or when there is no current location and the
     * detail requires one.
     */
    private Maybe<Pair<String, ExtraDetail>> addActionToDetail(
            final Pair<String, ExtraDetail> extraCategoryDetailPair) {
        return Maybe.create(new MaybeOnSubscribe<Pair<String, ExtraDetail>>() {
            @Override public void subscribe(final MaybeEmitter<Pair<String, ExtraDetail>> e)
                    throws Exception {

                Crashlytics.log(Log.DEBUG, TAG, "Fetching button data for id " +
                        extraCategoryDetailPair.second.getAndroidButtonId());
                ButtonContext bContext;

                // Location comes from the application; when it is null, only details marked as not
                // needing location go on, with a context that carries no location.
                Location location = ((CarlsonApplication) context.getApplicationContext()).getCurrentLocation();
                if (location == null) {
                    // If we don't have a location and need one don't bother
                    // looking for any action for this button
                    if (!extraCategoryDetailPair.second.isLocationNotRequired()) {
                        // Completing without a value drops this detail from the list instead of
                        // failing the whole load.
                        e.onComplete();
                        return;
                    }
                    Crashlytics.log(Log.DEBUG, TAG, "Creating button context with no location");
                    bContext = new ButtonContext();
                }
                else {
                    // The Android location is wrapped in the SDK's own type so the lookup can use
                    // the user's position.
                    com.usebutton.sdk.context.Location buttonLocation = new com.usebutton.sdk.context.Location(location);
                    Crashlytics.log(Log.DEBUG, TAG, "Creating button context with location : " + location);
                    bContext = ButtonContext.withUserLocation(buttonLocation);
                }
                // The answer arrives on the listener, so the Maybe stays pending until onAction or
                // onNoAction is called.
                Button.getButton(context).getAction(extraCategoryDetailPair.second.getAndroidButtonId(),
                        bContext, new Button.ActionListener() {
                    @Override public void onAction(AppAction action) {
                        Crashlytics.log(Log.DEBUG, TAG,
                                "Found button action for button id : "
                                        + extraCategoryDetailPair.second
                                        .getAndroidButtonId() + ", icon : "
                                        + action.getPreview()
                                        .getIconUri()
                        );
                        // The action is stored on the detail object itself, so the ExtraDetail
                        // carried in the pair and later grouped into a category holds it.
                        extraCategoryDetailPair.second.setAppAction(action);
                        e.onSuccess(extraCategoryDetailPair);
                    }

                    @Override public void onNoAction() {
                        Crashlytics.log(Log.DEBUG, TAG,
                                "No action found for button id: "
                                        + extraCategoryDetailPair.second.getAndroidButtonId());
                        e.onComplete();
                    }
                });
            }
        });
    }

    /**
     * Emits one pair per detail, tagged with its category's display name, then completes; null
     * data, a null category list or a null detail list just yields fewer pairs, so an empty
     * response gives an empty stream.
     */
    private Observable<Pair<String, ExtraDetail>> splitIntoCategoryNameAndDetails(final ExtrasData extrasData) {
        return Observable.create(new ObservableOnSubscribe<Pair<String, ExtraDetail>>() {

            @Override
            public void subscribe(ObservableEmitter<Pair<String, ExtraDetail>> e)
                    throws Exception {
                if (extrasData != null && extrasData.getExtraCategories() != null) {
                    for (ExtraCategory category : extrasData.getExtraCategories()) {
                        if (category.getExtras() != null) {
                            for (ExtraDetail extra : category.getExtras()) {
                                Pair<String, ExtraDetail> pair =
                                        new Pair<String, ExtraDetail>(category.getDisplayName(), extra);
                                // TextUtils.isEmpty is true for null or "", so details without an
                                // Android button id never reach the action lookup.
                                if (!TextUtils.isEmpty(pair.second.getAndroidButtonId())) {
                                    e.onNext(pair);
                                }
                            }
                        }
                    }
                }
                e.onComplete();
            }
        });
    }

    /**
     * Builds a fixed ExtrasData with a SHOPPING category of three details and a DELIVERY category
     * of two, plus a short HTML terms string, emitted once through Observable.just.
     */
    private Observable<ExtrasData> getTestExtrasData() {
        final ExtraDetail mockDetail1 =
                new ExtraDetail("Resy", "btn-placeholder-resy", "", "100", false);
        final ExtraDetail mockDetail2 =
                new ExtraDetail("Uber", "btn-placeholder-uber", "", "50", false);
        final ExtraDetail mockDetail4 =
                new ExtraDetail("Uber", "btn-placeholder-uber", "", "100", false);
        final ExtraDetail mockDetail5 =
                new ExtraDetail("Ticketmaster", "btn-placeholder-ticketmaster", "", "50", true);

        final ExtraDetail mockDetail3 =
                new ExtraDetail("Amazon", "btn-placeholder-amazon", "", "", false);
        ExtraCategory shoppingCategory =
                new ExtraCategory("SHOPPING", Arrays.asList(mockDetail4, mockDetail5, mockDetail3));
        ExtraCategory deliveryCategory =
                new ExtraCategory("DELIVERY", Arrays.asList(mockDetail1, mockDetail2));
        String terms = "<b>THis</b> is a test Terms & Conditions";

        Set<ExtraCategory> categorySet = new HashSet<>();
        categorySet.addAll(Arrays.asList(shoppingCategory, deliveryCategory));
        return Observable.just(new ExtrasData(terms, categorySet));
    }
}
