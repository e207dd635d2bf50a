/*
 * Shows one toggle for all brands and one toggle per brand, saving each toggle's state at once as
 * a boolean in the private "hotelBrandPreference" shared preferences, where a missing key reads as
 * true. Checking the all toggle checks every brand. Unchecking a brand unchecks the all toggle,
 * and checking the last unchecked brand checks it again. Because the listeners are attached before
 * the saved states are restored, restoring a changed button runs its listener and saves it again.
 */
package com.galbenia.android.account;

import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.galbenia.android.CarlsonActivity;
import com.galbenia.android.R;
import com.galbenia.android.util.TextUtil;

public class HotelBrandFilterActivity extends CarlsonActivity implements CompoundButton.OnCheckedChangeListener {

  /**
   * The all-brands toggle. This activity is also its listener, while each brand toggle has its own
   * inner listener class.
   */
  private ToggleButton allCarlsonButton;
  private ToggleButton parkPlazaButton;
  private ToggleButton parkInnButton;
  private ToggleButton radissonButton;
  private ToggleButton countryInnButton;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.account_hotel_brand_filter);
    initializeTextFields();
    initializeToggleButtons();

  }

  private void initializeTextFields() {
    TextView allCarlsonText = (TextView) findViewById(R.id.allCarlsonHotels);
    TextView radisson = (TextView) findViewById(R.id.radisson);
    TextView parkPlaza = (TextView) findViewById(R.id.parkPlaza);
    TextView parkInn = (TextView) findViewById(R.id.parkInn);
    TextView countryInn = (TextView) findViewById(R.id.countryInnsAndSuites);

    TextUtil.insertText(allCarlsonText, getString(R.string.AllCarlsonHotels), Typeface.NORMAL);
    TextUtil.insertText(parkPlaza, getString(R.string.ParkPlaza), Typeface.NORMAL);
    TextUtil.insertText(parkInn, getString(R.string.ParkInn), Typeface.NORMAL);
    TextUtil.insertText(countryInn, getString(R.string.CountryInn), Typeface.NORMAL);
    TextUtil.insertText(radisson, getString(R.string.Radisson), Typeface.NORMAL);
  }

  private void initializeToggleButtons() {
    allCarlsonButton = (ToggleButton) findViewById(R.id.allCarlsonButton);
    parkPlazaButton = (ToggleButton) findViewById(R.id.parkPlazaButton);
    parkInnButton = (ToggleButton) findViewById(R.id.parkInnButton);
    radissonButton = (ToggleButton) findViewById(R.id.radissonButton);
    countryInnButton = (ToggleButton) findViewById(R.id.countryInnButton);
    allCarlsonButton.setOnCheckedChangeListener(this);
    parkPlazaButton.setOnCheckedChangeListener(new ParkPlazaListener());
    parkInnButton.setOnCheckedChangeListener(new ParkInnListener());
    radissonButton.setOnCheckedChangeListener(new RadissonListener());
    countryInnButton.setOnCheckedChangeListener(new CountryInnListener());

    // With nothing saved, the all key reads true, so the all toggle is checked and its cascade
    // checks and saves every brand. Otherwise each brand is restored on its own, and restoring the
    // fourth checked brand rechecks the all toggle through the brand listeners.
    if (getPreference("allCarlson")) {
      allCarlsonButton.setChecked(true);
    } else {
      parkPlazaButton.setChecked(getPreference("parkPlaza"));
      parkInnButton.setChecked(getPreference("parkInn"));
      radissonButton.setChecked(getPreference("radisson"));
      countryInnButton.setChecked(getPreference("countryInn"));
    }
  }

  @Override
  public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
    // Only checking cascades. Unchecking the all toggle leaves the brands as they are and just
    // saves false. When it is checked, each brand listener fires and sees the all toggle already
    // on, so nothing loops.
    if (isChecked) {
      parkInnButton.setChecked(isChecked);
      radissonButton.setChecked(isChecked);
      countryInnButton.setChecked(isChecked);
      parkPlazaButton.setChecked(isChecked);
    }
    savePreference ("allCarlson", isChecked);
  }

  private void updateAllCarlson(boolean isChecked) {
    // Traced: with all on, unchecking one brand turns all off, which saves false without touching
    // the other brands. With all off, checking a brand while the other three are on turns all on,
    // which then cascades.
    if (allCarlsonButton.isChecked()) {
      if (!isChecked) {
        allCarlsonButton.setChecked(false);
      }
    } else {
      if (parkInnButton.isChecked() && radissonButton.isChecked() && countryInnButton.isChecked()
          && parkPlazaButton.isChecked()) {
        allCarlsonButton.setChecked(true);
      }
    }
  }

  private boolean savePreference(String prefName, boolean prefValue) {
    SharedPreferences pref = getSharedPreferences("hotelBrandPreference", MODE_PRIVATE);
    SharedPreferences.Editor editor = pref.edit();
    editor.putBoolean(prefName, prefValue);
    // commit writes synchronously and returns whether it succeeded; callers ignore this value.
    return editor.commit();
  }

  private boolean getPreference(String prefName) {
    // Defaults to true, so on first launch every brand counts as selected.
    return getSharedPreferences("hotelBrandPreference", MODE_PRIVATE)
        .getBoolean(prefName, true);
  }

  /**
   * Each brand listener syncs the all toggle first and then saves its own key; the four listener
   * classes differ only in that key.
   */
  private class ParkPlazaListener implements CompoundButton.OnCheckedChangeListener  {

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
      updateAllCarlson(isChecked);
      savePreference("parkPlaza", isChecked);
    }
  }

  private class ParkInnListener implements CompoundButton.OnCheckedChangeListener{

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
      updateAllCarlson(isChecked);
      savePreference("parkInn", isChecked);
    }
  }

  private class CountryInnListener implements CompoundButton.OnCheckedChangeListener {

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
      updateAllCarlson(isChecked);
      savePreference("countryInn", isChecked);
    }
  }

  private class RadissonListener implements CompoundButton.OnCheckedChangeListener {

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
      updateAllCarlson(isChecked);
      savePreference("radisson", isChecked);
    }
  }
}
