/*
 * Final unchecked exception whose only state is an optional message, which may be null.
 */
package app.error;

import nullability.Nullable;

public final class AppRuntimeException extends RuntimeException{
    public AppRuntimeException(@Nullable String paramString){
super(paramString);
}
}
