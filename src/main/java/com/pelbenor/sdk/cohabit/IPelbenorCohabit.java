/*
 * Declares the cohabit operations, each void and reporting its outcome through its IResult
 * callback.
 */
package com.pelbenor.sdk.cohabit;

import com.pelbenor.sdk.IResult;

public interface IPelbenorCohabit {
    void getLists(int id, IResult callback);
    void tease(int uid,IResult callback);
    void remove(int uid,IResult callback);
    void teaseInfo(int uid,IResult callback);
    void selectUser(int uid,int ts,IResult callback);
}
