/*
 * Keeps per-brand hotel counts for one aggregated map marker and picks its label and icon from
 * them. Counts arrive as key/value strings through setValue, which passes every pair to the base
 * class and also parses the brand keys into the int fields. getDescription shows the localized
 * hotels label with the total of all counts. getMarkerIconResource asks getMajorirtyBrandCode for
 * the brand with the highest count and maps that code to a drawable. The result depends on which
 * setValue calls have been made so far.
 */
package com.galbenia.android.models;

import android.content.Context;
import android.util.Log;

import com.galbenia.android.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * One instance holds the counts for one aggregated marker; every count starts at zero and changes
 * only through its setter or setValue.
 */
public class AggregateMarkerData extends MarkerData {
    
    /**
     * These nine codes are the keys setValue reads, and also the only values getMajorirtyBrandCode
     * can return.
     */
    public static final String COUNTRY_INN_TAG = "CHI";
    public static final String PARK_INN_TAG = "PII";
    public static final String RADISSON_TAG = "RAD";
    public static final String RADISSON_BLU_TAG = "RAD_B";
    public static final String RADISSON_RED_TAG = "RAD_R";
    public static final String RADISSON_EDW_TAG = "RAD_E";
    public static final String QUORVUS_TAG = "QCN";
    public static final String PARK_PLAZA_TAG = "PKP";
    public static final String PARK_PLAZA_ART_TAG = "PKP_A";
    
    /**
     * Alternate spellings without the underscore, accepted by setValue for four brands but never
     * returned as a brand code.
     */
    public static final String RADRED_TAG = "RADRED";
    public static final String RADBLU_TAG = "RADBLU";
    public static final String RADEDW_TAG = "RADEDW";
    public static final String PKPART_TAG = "PKPART";
    
    /**
     * Used only to load the localized label in getDescription, so the instance must be built with
     * a non-null context before that call.
     */
    private Context context;
    /**
     * A count keeps its last good value when a later setValue for that brand fails to parse.
     */
    private int numRadisson = 0;
    private int numCountryInn = 0;
    private int numParkInn = 0;
    private int numParkPlaza = 0;
    private int numRadissonBlu = 0;
    private int numRadissonEdw = 0;
    private int numRadissonRed = 0;
    private int numParkPlazaArt = 0;
    private int numQuorvus = 0;
    
    public AggregateMarkerData(Context context){
        this.context = context;
    }
    
    @Override
    public String getDescription(){
        // For example, counts of 3 and 4 give the label string followed by ": 7".
        return context.getString(R.string.Hotels) + ": " + getSumAllBrands();
    }

    public int getNumRadisson() {
        return numRadisson;
    }

    public void setNumRadisson(int numRadisson) {
        this.numRadisson = numRadisson;
    }

    public int getNumCountryInn() {
        return numCountryInn;
    }

    public void setNumCountryInn(int numCountryInn) {
        this.numCountryInn = numCountryInn;
    }

    public int getNumParkInn() {
        return numParkInn;
    }

    public void setNumParkInn(int numParkInn) {
        this.numParkInn = numParkInn;
    }

    public int getNumParkPlaza() {
        return numParkPlaza;
    }

    public void setNumParkPlaza(int numParkPlaza) {
        this.numParkPlaza = numParkPlaza;
    }

    public int getNumRadissonBlu() {
        return numRadissonBlu;
    }

    public void setNumRadissonBlu(int numRadissonBlu) {
        this.numRadissonBlu = numRadissonBlu;
    }

    public int getNumRadissonEdw() {
        return numRadissonEdw;
    }

    public void setNumRadissonEdw(int numRadissonEdw) {
        this.numRadissonEdw = numRadissonEdw;
    }

    public int getNumRadissonRed() {
        return numRadissonRed;
    }

    public void setNumRadissonRed(int numRadissonRed) {
        this.numRadissonRed = numRadissonRed;
    }

    public int getNumParkPlazaArt() {
        return numParkPlazaArt;
    }

    public void setNumParkPlazaArt(int numParkPlazaArt) {
        this.numParkPlazaArt = numParkPlazaArt;
    }

    public int getNumQuorvus() {
        return numQuorvus;
    }

    public void setNumQuorvus(int numQuorvus) {
        this.numQuorvus = numQuorvus;
    }

    /**
     * Adds all nine brand counts, so a brand set through either of its key spellings is included
     * exactly once.
     */
    public int getSumAllBrands() {
        return  getNumRadisson() + 
                0 + 
                getNumCountryInn() + 
                getNumParkInn() + 
                getNumParkPlaza() + 
                getNumRadissonBlu() + 
                getNumRadissonEdw() + 
                getNumRadissonRed() + 
                getNumParkPlazaArt() + 
                getNumQuorvus();
    }
    
    
    /**
     * Returns the brand code with the most map icons in the current area. For example: "CHI" or "PII"
     */
    public String getMajorirtyBrandCode(){
        // Counts are turned into strings so each brand code can travel with its count in one pair,
        // and the comparator parses them back.
        List<NameValuePair>pairs = new ArrayList<NameValuePair>();
        
        // The insertion order matters for ties: the sort is stable, so equal counts keep this
        // order and the earlier brand wins. With all counts zero the result is "RAD".
        pairs.add(new BasicNameValuePair(RADISSON_TAG, ""+getNumRadisson()));
        pairs.add(new BasicNameValuePair(COUNTRY_INN_TAG, ""+getNumCountryInn()));
        pairs.add(new BasicNameValuePair(QUORVUS_TAG, ""+getNumQuorvus()));
        pairs.add(new BasicNameValuePair(PARK_INN_TAG, ""+getNumParkInn()));
        pairs.add(new BasicNameValuePair(PARK_PLAZA_TAG, ""+getNumParkPlaza()));
        pairs.add(new BasicNameValuePair(RADISSON_BLU_TAG, ""+getNumRadissonBlu()));
        pairs.add(new BasicNameValuePair(RADISSON_EDW_TAG, ""+getNumRadissonEdw()));
        pairs.add(new BasicNameValuePair(RADISSON_RED_TAG, ""+getNumRadissonRed()));
        pairs.add(new BasicNameValuePair(PARK_PLAZA_ART_TAG, ""+getNumParkPlazaArt()));
        
        // Sorts by count from high to low, so the largest count ends up at index 0.
        Collections.sort(pairs, new Comparator<NameValuePair>(){
            @Override
            public int compare(NameValuePair nvp1, NameValuePair nvp2) {
               try{
                   // Example: RAD=2, CHI=5 and the rest 0 gives CHI, RAD, then the zero brands in
                   // insertion order, so "CHI" is returned.
                   if(Integer.parseInt(nvp1.getValue()) > Integer.parseInt(nvp2.getValue())){
                       return -1;
                   }else if(Integer.parseInt(nvp1.getValue()) < Integer.parseInt(nvp2.getValue())){
                       return 1;
                   }else{
                       return 0;
                   }
               }catch(NumberFormatException e){
                   // The values were formatted from ints above, so they parse back; a parse
                   // failure would be logged and treated as a tie.
                   Log.e("AggregateMarkerData", "Error parsing values", e);
               }
               
               return 0;
            }
            
        });
        
        // The list always holds nine pairs, so index 0 exists.
        return pairs.get(0).getName();
    }
    
    @Override
    public int getMarkerIconResource(){
        // Each code the method can return has its own branch here.
        String mostFrequentBrand = getMajorirtyBrandCode();
        if(mostFrequentBrand.equals(COUNTRY_INN_TAG)){
            return R.drawable.chi;
        }else if(mostFrequentBrand.equals(PARK_INN_TAG)){
            return R.drawable.pii;
        }else if(mostFrequentBrand.equals(PARK_PLAZA_TAG)){
            return R.drawable.pkp;
        }else if(mostFrequentBrand.equals(RADISSON_TAG)){
            return R.drawable.rad;
        }else if(mostFrequentBrand.equals(RADISSON_BLU_TAG)){
            return R.drawable.rad_b;
        }else if(mostFrequentBrand.equals(RADISSON_EDW_TAG)){
            return R.drawable.rad_e;
        }else if(mostFrequentBrand.equals(RADISSON_RED_TAG)){
            return R.drawable.rad_r;
        }else if(mostFrequentBrand.equals(PARK_PLAZA_ART_TAG)){
            return R.drawable.pkp_a;
        }else if(mostFrequentBrand.equals(QUORVUS_TAG)){
            return R.drawable.qcn;
        }
        
        return super.getMarkerIconResource();
    }
    
    
    @Override
    public void setValue(String key, String value){
        // The base class receives every pair first, including brand keys, so its own fields stay
        // in step whatever this class does with the value.
        super.setValue(key, value);
        
        // Trimming lets values such as " 12 " parse as 12, since Integer.parseInt rejects
        // surrounding spaces.
        String trimmedValue = value != null ? value.trim() : null;
        
        if(trimmedValue == null){
            // A null value updates no count, leaving the earlier number in place.
            return;
        }else if(key.equals(COUNTRY_INN_TAG)){
            try{
                setNumCountryInn(Integer.parseInt(trimmedValue));
            }catch(NumberFormatException e){
                // A non-numeric value is logged and the previous count is kept.
                Log.e("AggregateMarkerData", "Error parsing brand number", e);
            }
         }else if(key.equals(PARK_INN_TAG)){
             try{
                 setNumParkInn(Integer.parseInt(trimmedValue));
             }catch(NumberFormatException e){
                 Log.e("AggregateMarkerData", "Error parsing brand number", e);
             }
         }else if(key.equals(PARK_PLAZA_TAG)){
             try{
                 setNumParkPlaza(Integer.parseInt(trimmedValue));
             }catch(NumberFormatException e){
                 Log.e("AggregateMarkerData", "Error parsing brand number", e);
             }
         }else if(key.equals(RADISSON_TAG)){
             try{
                 setNumRadisson(Integer.parseInt(trimmedValue));
             }catch(NumberFormatException e){
                 Log.e("AggregateMarkerData", "Error parsing brand number", e);
             }
         }else if (key.equals(RADISSON_BLU_TAG) || key.equals(RADBLU_TAG)){
             try{
                 setNumRadissonBlu(Integer.parseInt(trimmedValue));
             }catch(NumberFormatException e){
                 Log.e("AggregateMarkerData", "Error parsing brand number", e);
             }
         }else if (key.equals(RADISSON_EDW_TAG) || key.equals(RADEDW_TAG)){
             try{
                 setNumRadissonEdw(Integer.parseInt(trimmedValue));
             }catch(NumberFormatException e){
                 Log.e("AggregateMarkerData", "Error parsing brand number", e);
             }
         }else if (key.equals(RADISSON_RED_TAG) || key.equals(RADRED_TAG)){
             try{
                 setNumRadissonRed(Integer.parseInt(trimmedValue));
             }catch(NumberFormatException e){
                 Log.e("AggregateMarkerData", "Error parsing brand number", e);
             }
         }else if (key.equals(PARK_PLAZA_ART_TAG) || key.equals(PKPART_TAG)){
             try{
                 setNumParkPlazaArt(Integer.parseInt(trimmedValue));
             }catch(NumberFormatException e){
                 Log.e("AggregateMarkerData", "Error parsing brand number", e);
             }
         }else if (key.equals(QUORVUS_TAG)){
             try{
                 setNumQuorvus(Integer.parseInt(trimmedValue));
             }catch(NumberFormatException e){
                 Log.e("AggregateMarkerData", "Error parsing brand number", e);
             }
         }
    }
    
}
