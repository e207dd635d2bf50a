/*
 * Keeps one process-wide loading state as a string and informs registered java.util.Observer
 * instances when it changes. setState compares the new value with the current one and notifies
 * only on a real change, passing the new state string. The Observable behind it is created on
 * first use.
 */
package com.galbenia.android.util;

import java.util.Observable;
import java.util.Observer;

public class LoadingState {
	public static final String STATE_IDLE = "stateIdle";
	public static final String STATE_PENDING = "statePending";
	public static final String STATE_RESPONSE_RECEIVED = "stateResponseReceived";
	public static final String STATE_RESPONSE_PROCESSED = "stateResponseProcessed";
	public static final String STATE_UNKNOWN_ERROR = "stateUnknownError";
	public static final String STATE_EXCEPTION = "stateException";
	/**
	 * Has the same string as STATE_EXCEPTION, so setState treats switching between the two as no
	 * change.
	 */
	public static final String STATE_PARSE_EXCEPTION = "stateException";
	public static final String STATE_FAULT = "stateFault";
	public static final String STATE_INTERRUPTED = "stateInterrupted";
	
	private static String currentState = STATE_IDLE;
	private static StateObservable observable;
	
	/**
	 * state must not be null, because notifyObservers calls toString on it and later calls compare
	 * against currentState.
	 */
	public static void setState(String state){
		if(!LoadingState.currentState.equals(state)){
			LoadingState.currentState = state;
			LoadingState.getObservable().notifyObservers(LoadingState.currentState);
		}
	}
	
	public static String getState(){
		return LoadingState.currentState;
	}

	public static void addObserver(Observer observer){
		LoadingState.getObservable().addObserver(observer);
	}
	
	public static void deleteObserver(Observer observer){
		LoadingState.getObservable().deleteObserver(observer);
	}
	
	public static void deleteObservers(){
		LoadingState.getObservable().deleteObservers();
	}
	
	private static Observable getObservable(){
		if (LoadingState.observable == null){
			LoadingState.observable = new StateObservable();
		}
		
		return LoadingState.observable;
	}
	
	private static class StateObservable extends Observable{

		@Override
		public void notifyObservers(Object data) {
			// java.util.Observable notifies no one unless the changed flag is set, so the flag is
			// raised on every call.
			setChanged();
			super.notifyObservers(data.toString());
		}
		
		
	}
	
}
