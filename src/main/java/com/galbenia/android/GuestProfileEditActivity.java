/*
 * Base activity for a guest profile form. On create it builds the language, airline and region
 * choice lists, and it binds every field and spinner when a layout is set. It copies data between
 * the form and a Guest object: populateFormFields fills the form, and updateGuestInfo writes it
 * back on each pause. Subclasses supply the guest through initializeGuest, which runs at every
 * resume, and they handle submit and the result. The country and state spinners drive each other
 * through two listeners that share the countrySetByUI and stateSetByUI flags: code that moves a
 * spinner clears the flag first, and the listener treats that callback as programmatic and sets
 * the flag back to true.
 */
package com.galbenia.android;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TextView.BufferType;
import android.widget.TextView.OnEditorActionListener;

import com.galbenia.android.adapters.NameValuePairAdapter;
import com.galbenia.android.models.Airline;
import com.galbenia.android.models.Guest;
import com.galbenia.android.util.InvalidEncodingTextWatcher;
import com.galbenia.android.util.StateAndCountryLookup;
import com.galbenia.android.util.TextUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * A subclass must call super.onCreate before setContentView. The setContentView override runs
 * findFormFields, which builds adapters from languageMap, airlineMap and allRegions, and onCreate
 * is what fills those lists.
 */
public abstract class GuestProfileEditActivity extends FormActivity
{
    // Form fields
    protected Guest       guest               = null;
    /**
     * findFormFields wraps each EditText with InvalidEncodingTextWatcher.watch and stores the
     * returned view in these fields.
     */
    protected EditText    titleInput          = null;
    protected EditText    firstNameInput      = null;
    protected EditText    lastNameInput       = null;
    protected EditText    address1Input       = null;
    protected EditText    address2Input       = null;
    protected EditText    address3Input       = null;
    protected EditText    cityInput           = null;
    protected EditText    areaCodeInput       = null;
    protected EditText    phoneInput          = null;
    protected EditText    zipcodeInput        = null;
    protected EditText    emailInput          = null;
    protected EditText    confirmEmail        = null;
    protected EditText    gppInput            = null;
    protected EditText    frequentFlyerInput  = null;
    protected Spinner     stateSpinner        = null;
    protected Spinner     countrySpinner      = null;
    protected Spinner     languageSpinner     = null;
    protected Spinner     airlineSpinner      = null;
    /**
     * Cleared just before code changes the country spinner selection. CountrySelectedListener then
     * takes its programmatic path and sets it back to true, so the flag is true while the user is
     * choosing.
     */
    protected boolean     countrySetByUI      = true;
    /**
     * Does the same for the state spinner; StateSelectedListener reads and resets it.
     */
    protected boolean     stateSetByUI        = true;
    protected boolean     countrySpinnerInitialized = false;
    protected boolean     stateSpinnerInitialized   = false;
    /**
     * Holds the country code, not the display name. It is empty for the placeholder position, and
     * updateGuestInfo copies it to the guest.
     */
    protected String      selectedCountryCode = "";
    /**
     * Holds a code from the lookup code arrays for the chosen region. It is empty when a header or
     * placeholder row is selected, or when the country has no region list.
     */
    protected String      selectedStateCode   = "";

    /**
     * Holds the code of the chosen airline program, which is empty for the placeholder row at
     * index 0 of airlineMap.
     */
    protected String      selectedAirlineCode = "";
    /**
     * Parallel arrays built in findFormFields: country spinner position i shows
     * countrySpinnerNames[i] and maps to countrySpinnerCodes[i].
     */
    protected String[]    countrySpinnerNames = null;
    protected String[]    countrySpinnerCodes = null;

    protected CheckBox    specialOffersCheckBox;
    protected CheckBox    paperlessCheckBox;

    /**
     * Display names for the state spinner, in the fixed order US states, Canadian provinces,
     * Mexican states. Both spinner listeners compute positions from this order.
     */
    ArrayList<String> allRegions                = new ArrayList<String>();

    /**
     * Stays at points unless a real airline program is selected; the airline listener then
     * switches it to miles, and the placeholder switches it back.
     */
    protected String earningPreference = EARNING_PREFERENCE_POINTS;
    public static final String EARNING_PREFERENCE_MILES = "miles";
    public static final String EARNING_PREFERENCE_POINTS = "points";

    /**
     * Each pair holds a code as its name and a label as its value, and index 0 is a placeholder
     * with an empty code.
     */
    protected ArrayList<NameValuePair> languageMap;
    protected ArrayList<NameValuePair> airlineMap;

    /**************************************************************************
     * INITIALIZE
     **************************************************************************/

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // These lists must exist before a subclass sets its layout, because the setContentView
        // override reads them.
        initializeLanguageMap();
        initializeAllRegions();
        initializeAirlineMap();
    }

    @Override
    public void setContentView(int layoutResID)
    {
        // Fields are looked up right after inflation, so every subclass layout gets the same
        // wiring. Most inputs and all four spinners are used at once without null checks.
        super.setContentView(layoutResID);
        findFormFields();
    }

    private void initializeLanguageMap()
    {
        languageMap = new ArrayList<NameValuePair>();

        // The placeholder's empty code fails the length check in updateGuestInfo, so choosing it
        // leaves the guest's language unchanged.
        languageMap.add(new BasicNameValuePair("", getString(R.string.SpinnerChoose)));
        languageMap.add(new BasicNameValuePair("en", "English"));
        languageMap.add(new BasicNameValuePair("da", "Dansk"));
        languageMap.add(new BasicNameValuePair("de", "Deutsch"));
        languageMap.add(new BasicNameValuePair("fr", "Français"));
        languageMap.add(new BasicNameValuePair("no", "Norsk"));
        languageMap.add(new BasicNameValuePair("es", "Español"));
        languageMap.add(new BasicNameValuePair("sv", "Svenska"));
        // initializeLanguageSpinner compares only the first two characters, so a stored language
        // of zh matches this entry.
        languageMap.add(new BasicNameValuePair("zh_TW", getString(R.string.zh_TW)));
    }

    private void initializeAirlineMap()
    {
        airlineMap = new ArrayList<NameValuePair>();
        // Whatever app.airlineList holds at onCreate becomes the spinner's choices. Entries are
        // copied into a new list, so later changes to the application list are not picked up.
        CarlsonApplication app = (CarlsonApplication)getApplication();
        // The airline listener treats this empty-code row as no program: it disables the frequent
        // flyer field when this row is selected.
        airlineMap.add(new BasicNameValuePair("", "*Select Airline Program"));
        for (Airline al : app.airlineList)
        {
            airlineMap.add(new BasicNameValuePair(al.getCode(), al.getName()));
        }
    }

    @Override
    protected void onResume()
    {
        // The guest is set before super.onResume runs, so the superclass resume logic already sees
        // the current guest.
        initializeGuest();
        super.onResume();
    }

    protected void findFormFields()
    {
        titleInput = InvalidEncodingTextWatcher.watch((EditText) findViewById(R.id.titleInput), this);
        firstNameInput = InvalidEncodingTextWatcher.watch((EditText) findViewById(R.id.firstNameInput), this);
        lastNameInput = InvalidEncodingTextWatcher.watch((EditText) findViewById(R.id.lastNameInput), this);
        address1Input = InvalidEncodingTextWatcher.watch((EditText) findViewById(R.id.address1Input), this);
        address2Input = InvalidEncodingTextWatcher.watch((EditText) findViewById(R.id.address2Input), this);
        address3Input = InvalidEncodingTextWatcher.watch((EditText) findViewById(R.id.address3Input), this);
        cityInput = InvalidEncodingTextWatcher.watch((EditText) findViewById(R.id.cityInput), this);
        areaCodeInput = InvalidEncodingTextWatcher.watch((EditText) findViewById(R.id.areaCodeInput), this);
        phoneInput = InvalidEncodingTextWatcher.watch((EditText) findViewById(R.id.phoneInput), this);
        zipcodeInput = InvalidEncodingTextWatcher.watch((EditText) findViewById(R.id.zipcodeInput), this);
        emailInput = InvalidEncodingTextWatcher.watch((EditText) findViewById(R.id.emailInput), this);
        confirmEmail = InvalidEncodingTextWatcher.watch((EditText) findViewById(R.id.confirmEmailInput), this);
        frequentFlyerInput = InvalidEncodingTextWatcher.watch((EditText) findViewById(R.id.frequentFlyerInput), this);
        // The spinners are not wrapped by the text watcher; their listeners and adapters are
        // attached further down.
        stateSpinner = (Spinner) findViewById(R.id.stateSpinner);
        countrySpinner = (Spinner) findViewById(R.id.countrySpinner);
        languageSpinner = (Spinner) findViewById(R.id.languageSpinner);
        airlineSpinner = (Spinner) findViewById(R.id.airlineSpinner);
        gppInput = InvalidEncodingTextWatcher.watch((EditText) findViewById(R.id.gppNumberInput), this);

        specialOffersCheckBox = (CheckBox) findViewById(R.id.specialOffersCheckBox);
        paperlessCheckBox = (CheckBox) findViewById(R.id.paperlessCheckBox);


        // Moving focus down from the area code goes straight to the phone number.
        areaCodeInput.setNextFocusDownId(R.id.phoneInput);


        // if region is changed, change country accordingly
        stateSpinner.setOnItemSelectedListener(new StateSelectedListener());

        // if country is changed, change region selection accordingly
        countrySpinner.setOnItemSelectedListener(new CountrySelectedListener());

        // Create list of Countries
        List<String> listExclude = Arrays.asList(StateAndCountryLookup.getGppRestrictedCountryCodes());
        // Names and codes are added together, so the same index in both lists refers to the same
        // country.
        List<String> countryNames = new LinkedList<String>();
        List<String> countryCodes = new LinkedList<String>();

        for (String code : StateAndCountryLookup.getCountryCodes())
        {
            // Countries from getGppRestrictedCountryCodes are left out entirely, which shifts the
            // spinner positions of every later country. Positions here therefore differ from raw
            // lookup indexes.
            if (!listExclude.contains(code))
            {
                countryNames.add(StateAndCountryLookup.getCountryMap().get(code));
                countryCodes.add(code);
            }
        }

        countrySpinnerNames = countryNames.toArray(new String[countryNames.size()]);
        countrySpinnerCodes = countryCodes.toArray(new String[countryNames.size()]);

        // Initialize and add Country Spinner Adapter
        DefaultSpinnerAdapter countrySpinnerAdapter = new DefaultSpinnerAdapter(this, countrySpinnerNames);
        countrySpinner.setAdapter(countrySpinnerAdapter);

        NameValuePairAdapter langAdap = new NameValuePairAdapter(this, languageMap);
        languageSpinner.setAdapter(langAdap);

        NameValuePairAdapter alSpinAdap = new NameValuePairAdapter(this, airlineMap);
        airlineSpinner.setAdapter(alSpinAdap);
        airlineSpinner.setOnItemSelectedListener(new OnItemSelectedListener()
        {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int index,
                    long arg3)
            {
                // The pair's name is the airline code.
                selectedAirlineCode = airlineMap.get(index).getName();
                if(selectedAirlineCode == "")
                {
                    // The placeholder row clears and disables the frequent flyer number and
                    // reverts the earning preference to points. Any real airline enables the field
                    // and switches the preference to miles.
                    frequentFlyerInput.setText("", BufferType.EDITABLE);
                    frequentFlyerInput.setEnabled(false);
                    earningPreference = EARNING_PREFERENCE_POINTS;
                }
                else
                {
                    frequentFlyerInput.setEnabled(true);
                    earningPreference = EARNING_PREFERENCE_MILES;
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0)
            {
            }

        });

        // Default to All States
        defaultToAllStates();

        // Keyboard navigation
        cityInput.setOnEditorActionListener(new OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                // Both the keyboard's next action and a hardware Enter open the state spinner's
                // dropdown. Returning false leaves the default editor handling in place, so focus
                // still moves on.
                if ((actionId == EditorInfo.IME_ACTION_NEXT) || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
                {
                    Spinner s = (Spinner) findViewById(R.id.stateSpinner);
                    s.performClick();
                }
                return false;
            }
        });

        cityInput.setOnKeyListener(new View.OnKeyListener()
        {

            // Records that down or right went down on this field, so that the matching key-up can
            // act. Each listener instance has its own flag.
            private boolean nextKeyPressed = false;

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                boolean keychanged = false;
                keychanged = (keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT);
                // A down or right press is handled in two halves. The key-down is consumed to stop
                // normal focus movement. On its key-up the state dropdown opens and focus jumps to
                // the zip code, skipping the spinner. Other keys fall through unhandled.
                if (nextKeyPressed && keychanged && event.getAction() == KeyEvent.ACTION_UP)
                {
                    Spinner s = (Spinner) findViewById(R.id.stateSpinner);
                    s.performClick();
                    EditText zip = (EditText) findViewById(R.id.zipcodeInput);
                    zip.requestFocus();
                    nextKeyPressed = false;
                }
                else if (!nextKeyPressed && keychanged && event.getAction() == KeyEvent.ACTION_DOWN)
                {
                    nextKeyPressed = true;
                    return true;
                }

                return false;
            }
        });

        zipcodeInput.setOnEditorActionListener(new OnEditorActionListener()
        {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                // Next or Enter on the zip code opens the country dropdown.
                if ((actionId == EditorInfo.IME_ACTION_NEXT) || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
                {
                    Spinner s = (Spinner) findViewById(R.id.countrySpinner);
                    s.performClick();
                }
                return false;
            }
        });

        zipcodeInput.setOnKeyListener(new View.OnKeyListener()
        {
            private boolean nextKeyPressed = false;
            private boolean prevKeyPressed = false;

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                boolean nextKeyChanged = false;
                nextKeyChanged = (keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT);

                boolean prevKeyChanged = false;
                prevKeyChanged = (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_LEFT);

                // Follows the city field's two-step pattern in both directions. Down or right
                // opens the country dropdown and moves focus on to the area code; up or left opens
                // the state dropdown and moves focus back to the city.
                if (nextKeyPressed && nextKeyChanged && event.getAction() == KeyEvent.ACTION_UP)
                {
                    Spinner s = (Spinner) findViewById(R.id.countrySpinner);
                    s.performClick();
                    EditText area = (EditText) findViewById(R.id.areaCodeInput);
                    area.requestFocus();
                    nextKeyPressed = false;
                }
                else if (!nextKeyPressed && nextKeyChanged && event.getAction() == KeyEvent.ACTION_DOWN)
                {
                    nextKeyPressed = true;
                    return true;
                }

                // Runs even after the forward block, but no key code is both forward and backward,
                // so at most one block acts on a given event.
                if (prevKeyPressed && prevKeyChanged && event.getAction() == KeyEvent.ACTION_UP)
                {
                    Spinner s = (Spinner) findViewById(R.id.stateSpinner);
                    s.performClick();
                    EditText city = (EditText) findViewById(R.id.cityInput);
                    city.requestFocus();
                    prevKeyPressed = false;
                }
                else if (!prevKeyPressed && prevKeyChanged && event.getAction() == KeyEvent.ACTION_DOWN)
                {
                    prevKeyPressed = true;
                    return true;
                }

                return false;
            }
        });

        areaCodeInput.setOnKeyListener(new View.OnKeyListener()
        {
            private boolean prevKeyPressed = false;

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                boolean prevKeyChanged = false;
                prevKeyChanged = (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_LEFT);

                // Up or left from the area code reopens the country dropdown and returns focus to
                // the zip code, the reverse of the zip code's forward step.
                if (prevKeyPressed && prevKeyChanged && event.getAction() == KeyEvent.ACTION_UP)
                {
                    Spinner s = (Spinner) findViewById(R.id.countrySpinner);
                    s.performClick();
                    EditText zip = (EditText) findViewById(R.id.zipcodeInput);
                    zip.requestFocus();
                    prevKeyPressed = false;
                }
                else if (!prevKeyPressed && prevKeyChanged && event.getAction() == KeyEvent.ACTION_DOWN)
                {
                    prevKeyPressed = true;
                    return true;
                }

                return false;
            }
        });

        phoneInput.setOnEditorActionListener(new OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                // Next or Enter on the phone number opens the language dropdown.
                if ((actionId == EditorInfo.IME_ACTION_NEXT) || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
                {
                    Spinner s = (Spinner) findViewById(R.id.languageSpinner);
                    s.performClick();
                }
                return false;
            }
        });

        phoneInput.setOnKeyListener(new View.OnKeyListener()
        {

            private boolean nextKeyPressed = false;

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                boolean keychanged = false;
                keychanged = (keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT);

                // Down or right opens the language dropdown and sends focus to the email field.
                if (nextKeyPressed && keychanged && event.getAction() == KeyEvent.ACTION_UP)
                {
                    Spinner s = (Spinner) findViewById(R.id.languageSpinner);
                    s.performClick();
                    EditText email = (EditText) findViewById(R.id.emailInput);
                    email.requestFocus();
                    nextKeyPressed = false;
                }
                else if (!nextKeyPressed && keychanged && event.getAction() == KeyEvent.ACTION_DOWN)
                {
                    nextKeyPressed = true;
                    return true;
                }

                return false;
            }
        });

        emailInput.setOnKeyListener(new View.OnKeyListener()
        {
            private boolean prevKeyPressed = false;

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                boolean prevKeyChanged = false;
                prevKeyChanged = (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_LEFT);

                // Up or left from email reopens the language dropdown and returns focus to the
                // phone number.
                if (prevKeyPressed && prevKeyChanged && event.getAction() == KeyEvent.ACTION_UP)
                {
                    Spinner s = (Spinner) findViewById(R.id.languageSpinner);
                    s.performClick();
                    EditText phone = (EditText) findViewById(R.id.phoneInput);
                    phone.requestFocus();
                    prevKeyPressed = false;
                }
                else if (!prevKeyPressed && prevKeyChanged && event.getAction() == KeyEvent.ACTION_DOWN)
                {
                    prevKeyPressed = true;
                    return true;
                }

                return false;
            }
        });
    }

    /**
     * The position arithmetic in both listeners depends on this adapter, built from allRegions,
     * being on the state spinner.
     */
    protected void defaultToAllStates()
    {
        DefaultSpinnerAdapter spinnerArrayAdapter = new DefaultSpinnerAdapter(this, allRegions);
        stateSpinner.setAdapter(spinnerArrayAdapter);
    }

    /**
     * The order is US, then Canada, then Mexico. The listeners derive group boundaries from the
     * lengths of getStates and getCanadianProvinces, so adding or reordering groups here means
     * changing their arithmetic too.
     */
    private void initializeAllRegions()
    {
        String[] USStates = StateAndCountryLookup.getStates();
        String[] mexicanStates = StateAndCountryLookup.getMexicanStates();
        String[] canadianProvinces = StateAndCountryLookup.getCanadianProvinces();

        for (String name : USStates)
        {
            allRegions.add(name);
        }

        for (String name : canadianProvinces)
        {
            allRegions.add(name);
        }

        for (String name : mexicanStates)
        {
            allRegions.add(name);
        }
    }

    /**
     * Maps a state spinner position back to a region code. The first position of each group (0,
     * UsStatesCount and UsStatesCount + CaProvCount) is a non-region row and yields no code. Every
     * other position indexes its group's code array at one less than its offset in the group.
     * With, say, 52 US entries and 14 Canadian ones, position 5 gives US code 4, position 53 gives
     * province code 0 and position 67 gives Mexican code 0.
     */
    protected class StateSelectedListener implements OnItemSelectedListener
    {
        /**
         * Each group setter sets this just before setStateOrProvince reads it.
         */
        protected String[] stateCodes = null;
        /**
         * These lengths count each group's leading non-region row, which is why offsets inside a
         * group are reduced by one.
         */
        private final int UsStatesCount = StateAndCountryLookup.getStates().length;
        private final int CaProvCount = StateAndCountryLookup.getCanadianProvinces().length;

        public StateSelectedListener()
        {
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
        {
            // A programmatic change only records the code and leaves the country alone, because
            // the caller that moved the spinner has already settled the country.
            if (!stateSetByUI)
            {  // Selection made programmatically
                stateSetByUI = true;

                if ((position == 0) || (position == UsStatesCount) || (position == UsStatesCount + CaProvCount))
                {
                    selectedStateCode = "";
                }
                else
                {
                    if (position < UsStatesCount)
                    {  // US States
                        setUSState(position - 1);
                    }
                    else if ((position - UsStatesCount) < CaProvCount)
                    {  // Canadian Provinces
                        setProvince(position - UsStatesCount - 1);
                    }
                    else
                    {  // Mexico States
                        setMexicanState(position - CaProvCount - UsStatesCount - 1);
                    }
                }
            }
            else
            {  // Selection made by the user; also set the country
                // When the user picks a header row, nothing changes and the previous
                // selectedStateCode is kept.
                if ((position == 0) || (position == UsStatesCount) || (position == UsStatesCount + CaProvCount))
                {
                    return;
                }
                // The country follows the chosen region. For example, picking a Canadian province
                // while the US is shown switches the country spinner to Canada.
                setCountryByState(position);

                if (position < UsStatesCount)
                {  // US States
                    setUSState(position - 1);
                }
                else if ((position - UsStatesCount) < CaProvCount)
                {  // Canadian Provinces
                    setProvince(position - UsStatesCount - 1);
                }
                else
                {  // Mexican States
                    setMexicanState(position - CaProvCount - UsStatesCount - 1);
                }
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent)
        {
        }

        /**
         * Finds the country that owns the given state position and selects it in the country
         * spinner. The change is marked programmatic, so CountrySelectedListener only records the
         * code and sets the offers checkbox, without resetting the state spinner.
         */
        protected void setCountryByState(int position)
        {
            int countryIndex;

            if (position < UsStatesCount)
            {  // US States
                countryIndex = StateAndCountryLookup.findCountryIndex("US");
            }
            else if ((position - UsStatesCount) < CaProvCount)
            {  // Canadian Provinces
                countryIndex = StateAndCountryLookup.findCountryIndex("CA");
            }
            else
            {  // Mexican State
                countryIndex = StateAndCountryLookup.findCountryIndex("MX");
            }

            // A negative index means the country was not found, and nothing changes. Reselecting
            // the country already shown is skipped, so the flag is not left cleared with no
            // callback to reset it.
            if (countryIndex > -1 && countryIndex != countrySpinner.getSelectedItemPosition())
            {
                countrySetByUI = false;
                countrySpinner.setSelection(countryIndex);
            }
        }

        /**
         * Only this setter clamps a negative index; setProvince and setMexicanState pass theirs
         * through unchanged.
         */
        protected void setUSState(int index)
        {
            if (index < 0)
            {
                index = 0;      // handle optional null option
            }

            stateCodes = StateAndCountryLookup.getStateCodes();
            setStateOrProvince(index);
        }

        protected void setProvince(int index)
        {
            stateCodes = StateAndCountryLookup.getCanadianProvinceCodes();
            setStateOrProvince(index);
        }

        protected void setMexicanState(int index)
        {
            stateCodes = StateAndCountryLookup.getMexicanStateCodes();
            setStateOrProvince(index);
        }

        /**
         * Relies on stateCodes having just been set by one of the three group setters, and index
         * must fall within that array.
         */
        protected void setStateOrProvince(int index)
        {
            selectedStateCode = stateCodes[index];
        }
    }

    /**
     * Reacts to country changes. A programmatic change only records the code and sets the offers
     * checkbox. A user change also moves the state spinner: to the country's group header unless
     * the current region is found in that country's list, or to position 0 with the spinner
     * disabled for countries other than US, Canada and Mexico.
     */
    protected class CountrySelectedListener implements OnItemSelectedListener
    {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
        {
            boolean loadStates = true;

            if (!countrySetByUI)
            {  // Selection made programmatically
                countrySetByUI = true;
                // Position 0 is treated as no country, so it maps to an empty code.
                if (position > 0)
                {  // Skip for --Choose-- option
                    selectedCountryCode = countrySpinnerCodes[position];
                }
                else
                {
                    selectedCountryCode = "";
                }
                // Returning early leaves the state spinner untouched, so a region choice or
                // initializeStateSpinner keeps its selection.
                setOffersCheckboxByCountry(selectedCountryCode);
                return;
            }

            // Going back to no country resets the state spinner to position 0 and keeps it
            // enabled, because loadStates is still true.
            if (position == 0)
            {  // zero for --Choose-- option
                setStateSelection(0);
                selectedCountryCode = "";
            }
            else if (position > 0)
            {
                // Reselecting the current country returns before anything changes, so a region the
                // user already chose is not reset.
                if (selectedCountryCode.equals(countrySpinnerCodes[position]))
                {
                    return;
                }

                selectedCountryCode = countrySpinnerCodes[position];
                setOffersCheckboxByCountry(selectedCountryCode);
                // stateIndexStart is the position of the country's header row in allRegions; for
                // Canada it is getStates().length. stateReference stays null for every other
                // country.
                int stateIndexStart = 0;
                String[] stateReference = null;

                if (selectedCountryCode.equals("US"))
                {
                    stateIndexStart = 0;
                    stateReference = StateAndCountryLookup.getStates();
                }
                else if (selectedCountryCode.equals("CA"))
                {
                    stateIndexStart = StateAndCountryLookup.getStates().length;
                    stateReference = StateAndCountryLookup.getCanadianProvinces();
                }
                else if (selectedCountryCode.equals("MX"))
                {
                    stateIndexStart = StateAndCountryLookup.getStates().length +
                            StateAndCountryLookup.getCanadianProvinces().length;
                    stateReference = StateAndCountryLookup.getMexicanStates();
                }

                if (stateReference != null)
                {
                    // An existing region choice is kept only if its name occurs in an entry of the
                    // new country's list. Otherwise the spinner jumps to the header row, whose
                    // programmatic callback also leaves selectedStateCode empty.
                    if (stateSpinner.getSelectedItemPosition() > 0)
                    {  // not --Choose-- option; check if selection exists in state spinner change
                        String item = (String) stateSpinner.getSelectedItem();
                        boolean foundItemInReference = false;
                        for (String compareItem : stateReference)
                        {
                            // Uses substring containment rather than equality, so a name contained
                            // within a longer entry also counts as found.
                            if ((compareItem != null) && (compareItem.indexOf(item) > -1))
                            {
                                foundItemInReference = true;
                                break;
                            }
                        }

                        if (!foundItemInReference)
                        {
                            selectedStateCode = "";
                            setStateSelection(stateIndexStart);
                        }
                    }
                    else
                    {
                        // With nothing chosen yet, the spinner moves to the new country's header
                        // row.
                        selectedStateCode = "";
                        setStateSelection(stateIndexStart);
                    }
                }

                // only countries with a region list keep the state spinner enabled
                loadStates = (stateReference != null);
            }

            // Countries without a region list get the spinner reset to position 0 and disabled,
            // and their state code cleared.
            if (loadStates)
            {
                enableView(stateSpinner);
            }
            else
            {
                setStateSelection(0);
                disableView(stateSpinner);
                selectedStateCode = "";
            }
        }

        private void setOffersCheckboxByCountry(String countryCode)
        {
            // The box is checked only for US; any other code, including an empty one, unchecks it
            // and overwrites the user's choice.
            specialOffersCheckBox.setChecked("US".equals(countryCode));
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent)
        {
        }

        /**
         * Clears stateSetByUI only when the position actually changes, so the flag is not left
         * false with no callback to reset it. Negative indexes are ignored.
         */
        protected void setStateSelection(int index)
        {
            if ((index > -1) && (index != stateSpinner.getSelectedItemPosition()))
            {
                stateSetByUI = false;
                stateSpinner.setSelection(index);
            }
        }
    }

    /**************************************************************************
     * RE-POPULATE FIELDS
     **************************************************************************/
    protected void updateGuestInfo()
    {
        // Creates a guest when none exists, so the copy still works if initializeGuest left guest
        // null.
        if (guest == null)
        {
            guest = new Guest();
        }
        guest.setTitle(titleInput.getText().toString());
        guest.setFirstName(firstNameInput.getText().toString());
        guest.setLastName(lastNameInput.getText().toString());
        guest.setAddressOne(address1Input.getText().toString());
        guest.setAddressTwo(address2Input.getText().toString());
        guest.setAddressThree(address3Input.getText().toString());
        guest.setCity(cityInput.getText().toString());
        guest.setAreaCode(areaCodeInput.getText().toString());
        guest.setPhone(phoneInput.getText().toString());
        guest.setZipcode(zipcodeInput.getText().toString());
        guest.setEmailAddress(emailInput.getText().toString());
        guest.setGppNumber(gppInput.getText().toString());

        // The two checkboxes and the confirmation field are skipped when null; the other inputs
        // are used without checks.
        if (specialOffersCheckBox != null) guest.setEmailSpecialOffers(specialOffersCheckBox.isChecked());
        if (paperlessCheckBox != null) guest.setPaperless(paperlessCheckBox.isChecked());
        if (confirmEmail != null) guest.setConfirmEmail(confirmEmail.getText().toString());

        // update language on Guest if language is set in the Spinner
        if (languageSpinner != null && (languageSpinner.getSelectedItem() instanceof NameValuePair))
        {
            // The placeholder's code is empty, so the length check keeps the guest's previous
            // language instead of clearing it.
            String lang = ((NameValuePair) languageSpinner.getSelectedItem()).getName();
            if (lang.length() >= 2 )
            {
                guest.setLanguage(lang);
            }
        }

        // Country and state come from the recorded codes, not the spinner text, so they reflect
        // what the listeners last stored.
        guest.setCountry(selectedCountryCode);
        guest.setState(selectedStateCode);

        guest.setEarningPreference(earningPreference);
        guest.setAirlineCode(selectedAirlineCode);
        guest.setFrequentFlyerNumber(frequentFlyerInput.getText().toString());

    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Runs after the superclass pause logic, copying the form into guest at every pause.
        updateGuestInfo();
    }

    /**************************************************************************
     * POPULATE FIELDS
     **************************************************************************/
    @Override
    protected void populateFormFields()
    {
        // Nothing is filled when no guest was provided.
        if (guest != null)
        {
            titleInput.setText(guest.getTitle());
            firstNameInput.setText(guest.getFirstName());
            lastNameInput.setText(guest.getLastName());
            address1Input.setText(guest.getAddressOne());
            address2Input.setText(guest.getAddressTwo());
            address3Input.setText(guest.getAddressThree());
            cityInput.setText(guest.getCity());
            areaCodeInput.setText(guest.getAreaCode());
            phoneInput.setText(guest.getPhone());
            zipcodeInput.setText(guest.getZipcode());
            emailInput.setText(guest.getEmailAddress());
            gppInput.setText(guest.getGppNumber());

            if (specialOffersCheckBox != null) TextUtil.insertText(specialOffersCheckBox, getString(R.string.OptInText));
            if (paperlessCheckBox != null) TextUtil.insertText(paperlessCheckBox, getString(R.string.OptInPaperlessText));

            // for country or state to be set, both the respective spinner
            // object and the spinner array must be initialized (Country data not need to be populated)
            initializeCountrySpinner();
            // Country is set first. Its programmatic callback returns without touching the state
            // spinner, so the state chosen next is not reset by it.
            initializeStateSpinner();
            initializeLanguageSpinner();

        }
    }

    protected void initializeLanguageSpinner()
    {
        if (guest == null)
        {
            return;
        }

        // Only a stored language of two or more characters can select an entry; shorter values
        // leave the spinner as it is.
        if( guest.getLanguage().length() >= 2 )
        {
            int index = 0;
            for ( NameValuePair langNvp : languageMap )
            {
                // Compares two-letter prefixes, so en_US selects English at index 1. There is no
                // break, so the last matching entry wins, and the empty placeholder code never
                // matches.
                if ( langNvp.getName().length() >= 2 && guest.getLanguage().length() >= 2 &&
                        ( guest.getLanguage().substring(0,2).equals(langNvp.getName().substring(0,2)) ))
                {
                    languageSpinner.setSelection(index);
                }
                index++;
            }
        }
    }

    protected void initializeStateSpinner()
    {
        // Expects guest to be set, as it is when called from populateFormFields. An empty state
        // leaves the spinner as it is.
        if (guest.getState().length() == 0)
        {
            return;
        }

        // Apply State Code if not already there
        if ("US".equalsIgnoreCase(guest.getCountryCode()) &&
                !guest.getState().startsWith("US"))
        {
            // The country code and a space are prefixed unless already present, and the prefixed
            // value is written back into guest. The search below looks for this value inside the
            // code strings.
            guest.setState("US" + " " + guest.getState());
        }
        else if ("CA".equalsIgnoreCase(guest.getCountryCode()) &&
                !guest.getState().startsWith("CA"))
        {
            guest.setState("CA" + " " + guest.getState());
        }
        else if ("MX".equalsIgnoreCase(guest.getCountryCode()) &&
                !guest.getState().startsWith("MX"))
        {
            guest.setState("MX" + " " + guest.getState());
        }

        // Get StateCodes
        String[] USStates = StateAndCountryLookup.getStateCodes();
        String[] canadianProvinces = StateAndCountryLookup.getCanadianProvinceCodes();
        String[] mexicanStates = StateAndCountryLookup.getMexicanStateCodes();

        // Create StateList Adapted to StateSpinner
        String[] allStates = new String[USStates.length + canadianProvinces.length + mexicanStates.length + 2];
        // allStates holds the US codes, an empty string, the Canadian codes, another empty string,
        // then the Mexican codes. The empty strings take the places of the Canadian and Mexican
        // header rows, and the shift by one below accounts for the US header at position 0.
        int count = 0;

        for (String state : USStates)
        {
            allStates[count++] = state;
        }

        allStates[count++] = "";

        for (String state : canadianProvinces)
        {
            allStates[count++] = state;
        }

        allStates[count++] = "";

        for (String state : mexicanStates)
        {
            allStates[count++] = state;
        }

        // Get State Spinner Position
        int index = 0;
        for (String state : allStates)
        {
            // The first entry whose text contains the guest's state value is taken. The empty
            // separators never contain a non-empty value.
            if (state.indexOf(guest.getState()) > -1)
            {
                // As in setStateSelection, only a real change fires the callback that resets the flag.
                if (index + 1 != stateSpinner.getSelectedItemPosition()) stateSetByUI = false;
                stateSpinner.setSelection(++index);     // needs to be off by 1 for optional null option
                break;
            }
            ++index;
        }
    }

    protected void initializeCountrySpinner()
    {
        // The search is by containment in countrySpinnerCodes, so the match is a spinner position.
        // A restricted country is absent from that array and leaves the spinner unchanged.
        if (guest == null || guest.getCountry().length() == 0)
        {
            return;
        }

        // Search for Country Code
        int index = 0;
        for (String code : countrySpinnerCodes)
        {
            if (code.indexOf(guest.getCountry()) > -1)
            {
                // Clearing countrySetByUI makes CountrySelectedListener record the code without
                // touching the state spinner. It is cleared only on a real change, because an
                // unchanged selection fires no callback.
                if (index != countrySpinner.getSelectedItemPosition()) countrySetByUI = false;
                countrySpinner.setSelection(index);
                break;
            }
            ++index;
        }
    }

    @Override
    protected View getKeyWatcher()
    {
        // Hands the inherited submitButton to the superclass as the key-watching view.
        return submitButton;
    }

    /**************************************************************************
     * ABSTRACT METHODS
     **************************************************************************/
    protected abstract void initializeGuest();

    @Override
    protected abstract void submit();

    @Override
    public abstract void onResult(Object json);
}
