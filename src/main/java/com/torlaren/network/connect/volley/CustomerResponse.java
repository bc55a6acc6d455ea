/*
 * Abstract serializable response shape: subclasses supply a code, a message, a payload and a
 * success flag.
 */
package com.torlaren.network.connect.volley;

import java.io.Serializable;

public abstract class CustomerResponse implements Serializable {
    public abstract String getCode();

    public abstract String getMsg();

    public abstract Object getDatas();

    public abstract boolean isSuccess();
}
