// Stands in for the Facebook SDK's FacebookCallback: how an operation such as the login ends.
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
