/*
 * Callback that hands a User to its implementer through result.
 */
package com.galbenia.android.account;

import com.galbenia.android.models.User;

public interface IRefreshUserCallback {
  void result(User user);
}
