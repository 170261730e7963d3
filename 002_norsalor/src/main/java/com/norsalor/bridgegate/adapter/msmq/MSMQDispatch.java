/*
 * Wraps a j-Interop `IJIDispatch` COM automation object behind typed helpers for calling methods,
 * reading and writing properties, and turning variants into strings or bytes. Every COM call goes
 * through `getDispatchLocal`, which fails with `BridgeGateException` while no dispatch is set. Any
 * `JIException` from the COM layer is logged under the instance id and rethrown as
 * `BridgeGateException`. `setDispatch` can swap the wrapped object at any time, and `close`
 * destroys the session of whichever dispatch is current. A static block sets j-Interop's logging
 * once, when the class loads.
 */
package com.norsalor.bridgegate.adapter.msmq;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;
import com.norsalor.bridgegate.BridgeGateException;
import com.norsalor.bridgegate.data.None;
import com.norsalor.bridgegate.data.Option;
import com.norsalor.bridgegate.function.Function;
import com.norsalor.bridgegate.util.DateUtil;
import com.norsalor.util.log.Log;

import java.io.IOException;
import java.util.logging.Level;

import org.jinterop.dcom.common.JIException;
import org.jinterop.dcom.common.JISystem;
import org.jinterop.dcom.core.IJIComObject;
import org.jinterop.dcom.core.JIArray;
import org.jinterop.dcom.core.JISession;
import org.jinterop.dcom.core.JIString;
import org.jinterop.dcom.core.JIUnsignedByte;
import org.jinterop.dcom.core.JIVariant;
import org.jinterop.dcom.impls.JIObjectFactory;
import org.jinterop.dcom.impls.automation.IJIDispatch;
import org.jinterop.dcom.impls.automation.JIAutomationException;
import org.jinterop.dcom.impls.automation.JIExcepInfo;

/**
 * Base for the queue, queue-info, message and transaction-dispenser objects that `MSMQEngine`
 * closes through `closeObject`; subclasses pass their dispatch to the constructor and use the
 * call, get and put helpers below.
 */
abstract class MSMQDispatch {


    static {
        // If installing the built-in handler throws, the level lines are skipped and the class
        // still loads with only a warning logged.
        try {
            JISystem.setInBuiltLogHandler(true);
            // The `jiLoggingLevel` system property is uppercased and parsed, so "fine" gives FINE.
            // A value `Level.parse` rejects, such as "verbose", gives WARNING. So does an absent
            // property, because calling `toUpperCase` on null throws inside the same catch.
            final Level jiLevel = Option.of(System.getProperty("jiLoggingLevel")).flatMap((Function<String, Option<Level>>) input -> {
                try {
                    return Option.of(Level.parse(input.toUpperCase()));
                } catch (final Exception e) {
                    return None.of();
                }
            }).getOrElse(Level.WARNING);

            JISystem.getLogger().setLevel(jiLevel);

        } catch (final IOException e) {
            Log.warn(MSMQDispatch.class, "Could not configure J-Interop logging", e);
        }
    }



    /**
     * Passed as the context of every log line written by this wrapper.
     */
    private final String id;

    protected String getId() {
        return id;
    }



    /**
     * May be null or replaced later; reads go through `getDispatchLocal` so a null field surfaces
     * as a `BridgeGateException` rather than a `NullPointerException`.
     */
    private IJIDispatch dispatch;

    public MSMQDispatch(final String id, final IJIDispatch dispatch) {
        this.id = id;
        this.dispatch = dispatch;
    }

    /**
     * On failure the exception is logged at debug level and rethrown; the dispatch field is left
     * unchanged.
     */
    public void close() throws BridgeGateException {
        try {
            JISession.destroySession(dispatch.getAssociatedSession());
        } catch (final JIException e) {
            Log.debug(id, getClass(), "Could not destroy associated session", e);
            throw new BridgeGateException("Could not destroy associated session: " + e.getMessage(), e);
        }
    }

    /**
     * The short message goes to info level, while the stack trace is only written at debug level.
     */
    private void logExceptionMessage(final Throwable t) {
        Log.info(id, getClass(), t.getMessage());
        Log.debug(id, getClass(), t.getMessage(), t);
    }

    /**
     * The cause's message is used when present, since it usually carries the underlying COM error;
     * otherwise the exception's own message is used.
     */
    private String getMessage(final JIException jie) {
        if (jie.getCause() != null) {
            return jie.getCause().getMessage();
        }
        return jie.getMessage();
    }

    /**
     * Automation exceptions also carry the server's `JIExcepInfo`, which is logged before the
     * general message.
     */
    private void logException(final JIException jie) {

        if (jie instanceof JIAutomationException) {
            Log.info(id, getClass(), show(((JIAutomationException)jie).getExcepInfo()));
        }
        logExceptionMessage(jie);
    }

    private String show(final JIExcepInfo excepInfo) {
        return MoreObjects.toStringHelper("JIExcepInfo")
                .add("Error code", excepInfo.getErrorCode())
                .add("Description", excepInfo.getExcepDesc())
                .add("Source", excepInfo.getExcepSource())
                .add("Help Path", excepInfo.getHelpFilePath())
                .toString();
    }

    /**
     * Invokes a method with no arguments and ignores any return value.
     */
    public void callProc(final String procedureName) throws BridgeGateException {
        try {
            getDispatchLocal().callMethod(procedureName);
        } catch (final JIException jie) {
            logException(jie);
            throw new BridgeGateException(getMessage(jie), jie);
        }
    }

    /**
     * The single returned variant must hold an object; it is narrowed to a typed COM object for
     * the caller.
     */
    public IJIComObject call(final String functionName) throws BridgeGateException {
        try {
            final JIVariant valPtr = getDispatchLocal().callMethodA(functionName);
            return JIObjectFactory.narrowObject(valPtr.getObjectAsComObject());
        } catch (final JIException jie) {
            logException(jie);
            throw new BridgeGateException(getMessage(jie), jie);
        }
    }



    /**
     * Arguments are passed in order; the returned variants are discarded.
     */
    public void callProc(final String procedureName, final Object[] args) throws BridgeGateException {
        try {
            getDispatchLocal().callMethodA(procedureName, args);
        } catch (final JIException jie) {
            logException(jie);
            throw new BridgeGateException(getMessage(jie), jie);
        }
    }

    public IJIComObject call(final String functionName, final Object... args) throws BridgeGateException {
        try {
            final JIVariant[] results = getDispatchLocal().callMethodA(functionName, args);
            // Only the first element of the returned variant array, the return value, is used. Any
            // out-parameters are ignored. Nothing (no object, as from a Receive or Peek on an empty
            // queue) is null.
            if (results[0].getType() == JIVariant.VT_EMPTY) {
                return null;
            }
            return JIObjectFactory.narrowObject(results[0].getObjectAsComObject());
        } catch (final JIException jie) {
            logException(jie);
            throw new BridgeGateException(getMessage(jie), jie);
        }
    }

    /**
     * Passing null makes every later call fail with "The MSMQ connection is invalid".
     */
    public void setDispatch(final IJIDispatch dispatch) {
        this.dispatch = dispatch;
    }

    /**
     * The match is exact and case-sensitive. "body" and "CORRELATIONID" return `byte[]`, while
     * "Body" or "correlationid" fall through to the `String` path.
     */
    private final static ImmutableList<String> byteValues = ImmutableList.of("body", "CORRELATIONID");

    /**
     * Returns either a `byte[]` or a `String` depending on the name, so callers must check the
     * type.
     */
    public Object getProperty(final String propertyName) throws BridgeGateException {
        try {

            if (byteValues.contains(propertyName)) {
                return getAsBytes(getDispatchLocal().get(propertyName));
            }
            return getAsString(getDispatchLocal().get(propertyName));
        } catch (final JIException e) {
            Log.debug(id, getClass(), "Could not retrieve property " + propertyName, e);
            throw new BridgeGateException(e.getMessage(), e);
        }
    }

    /**
     * A missing or null variant counts as false. Any non-`VT_BOOL` type is logged with its type
     * and value, then rejected with an exception.
     */
    public boolean getBoolean(final String propertyName) throws BridgeGateException {
        try {
            final JIVariant boolVal = getDispatchLocal().get(propertyName);
            if (boolVal == null || boolVal.isNull()) {
                return false;
            } else {
                if (boolVal.getType() == JIVariant.VT_BOOL) {
                    return boolVal.getObjectAsBoolean();
                } else {
                    final String data = MoreObjects.toStringHelper(boolVal.getClass())
                            .add("type", boolVal.getType())
                            .add("object", boolVal.getObject())
                            .toString();
                    Log.debug(id, getClass(), "Property [" + propertyName + "] is not a boolean value.  Retrieved " + data);
                    throw new BridgeGateException("Property " + propertyName + " is not a boolean value");
                }

            }
        } catch (final JIException e) {
            Log.debug(id, getClass(), "Could not retrieve property " + propertyName, e);
            throw new BridgeGateException(e.getMessage(), e);
        }
    }

    /**
     * Puts a property whose value is an argument array.
     */
    public void put(final String propertyName, final Object[] value) throws BridgeGateException {
        try {
            getDispatchLocal().put(propertyName, value);
        } catch (final JIException e) {
            Log.debug(id, getClass(), "Could not set property " + propertyName, e);
            throw new BridgeGateException(e.getMessage(), e);
        }
    }

    public void put(final String propertyName, final JIVariant value) throws BridgeGateException {
        try {
            getDispatchLocal().put(propertyName, value);
        } catch (final JIException e) {
            Log.debug(id, getClass(), "Could not set property " + propertyName, e);
            throw new BridgeGateException(e.getMessage(), e);
        }
    }

    /**
     * Wraps the string in a `JIString` variant before delegating to the variant overload.
     */
    public void put(final String propertyName, final String value) throws BridgeGateException {
        put(propertyName, new JIVariant(new JIString(value)));
    }

    /**
     * Converts a variant to bytes with the same rules as `getAsString`, using the platform default
     * charset for every text form. The only exception is the unsigned byte array, whose raw values
     * are kept.
     */
    public byte[] getAsBytes(final JIVariant variant) throws BridgeGateException {
        try {

            byte[] value;
            switch (variant.getType()) {
                case JIVariant.VT_I2:
                case JIVariant.VT_I4:
                case JIVariant.VT_I1:
                case JIVariant.VT_I8:
                case JIVariant.VT_INT:
                    value = String.valueOf(variant.getObjectAsInt()).getBytes();
                    break;
                case JIVariant.VT_DATE:
                    // Dates are rendered with second precision and no zone.
                    value = DateUtil.formatDate(variant.getObjectAsDate(), "yyyy-MM-dd HH:mm:ss").getBytes();
                    break;
                case JIVariant.VT_ERROR:
                    value = String.valueOf(variant.getObject().toString()).getBytes();
                    break;
                case JIVariant.VT_BOOL:
                    // Booleans become the text "TRUE" or "FALSE".
                    value = Boolean.toString(variant.getObjectAsBoolean()).toUpperCase().getBytes();
                    break;
                case JIVariant.VT_DECIMAL:
                    value = String.valueOf(variant.getObjectAsFloat()).getBytes();
                    break;
                // A `VT_UI1` array is a byte array; each unsigned value 0–255 is narrowed to a
                // Java byte keeping the bit pattern, so 200 becomes -56.
                case JIVariant.VT_ARRAY | JIVariant.VT_UI1:
                    final JIArray jia = variant.getObjectAsArray();
                    final JIUnsignedByte[] vary = (JIUnsignedByte[]) jia.getArrayInstance();
                    int idx = 0;
                    final byte[] bytes = new byte[vary.length];
                    for (final JIUnsignedByte ubyte : vary) {
                        final Number numberVal = ubyte.getValue();
                        final int intVal = numberVal.intValue();
                        final byte b = (byte) intVal;
                        bytes[idx] = b;
                        idx++;
                    }
                    value = bytes;
                    break;
                default:
                    // Any other type uses j-Interop's string conversion.
                    value = variant.getObjectAsString2().getBytes();
            }
            return value;
        } catch (final JIException e) {
            Log.debug(id, getClass(), "Error getting value of variant", e);
            throw new BridgeGateException(e.getLocalizedMessage(), e);
        }
    }

    /**
     * Produces the textual form of a variant. Integer types go through `getObjectAsInt`, dates use
     * the same pattern as `getAsBytes`, booleans are uppercased, and decimals are read as float.
     */
    public String getAsString(final JIVariant variant) throws BridgeGateException {
        try {

            String value;
            switch (variant.getType()) {
                case JIVariant.VT_I2:
                case JIVariant.VT_I4:
                case JIVariant.VT_I1:
                case JIVariant.VT_I8:
                case JIVariant.VT_INT:
                    value = String.valueOf(variant.getObjectAsInt());
                    break;
                case JIVariant.VT_DATE:
                    value = DateUtil.formatDate(variant.getObjectAsDate(), "yyyy-MM-dd HH:mm:ss");
                    break;
                case JIVariant.VT_ERROR:
                    value = String.valueOf(variant.getObject().toString());
                    break;
                case JIVariant.VT_BOOL:
                    value = Boolean.toString(variant.getObjectAsBoolean()).toUpperCase();
                    break;
                case JIVariant.VT_DECIMAL:
                    value = String.valueOf(variant.getObjectAsFloat());
                    break;
                // Each unsigned byte becomes the char with the same code, so 0x41 gives 'A' and
                // 0xE9 gives 'é'; no charset decoding is applied.
                case JIVariant.VT_ARRAY | JIVariant.VT_UI1:
                    final JIArray jia = variant.getObjectAsArray();
                    final JIUnsignedByte[] vary = (JIUnsignedByte[]) jia.getArrayInstance();
                    final StringBuilder sb = new StringBuilder();
                    for (final JIUnsignedByte ubyte : vary) {
                        sb.append((char) ubyte.getValue().intValue());
                    }
                    value = sb.toString();
                    break;
                default:
                    value = variant.getObjectAsString2();
            }
            return value;
        } catch (final JIException e) {
            Log.debug(id, getClass(), "Error getting value of variant", e);
            throw new BridgeGateException(e.getLocalizedMessage(), e);
        }
    }

    public void notImplemented() {
        throw new RuntimeException("This method has not been implemented yet");
    }

    public IJIDispatch getDispatch() {
        return dispatch;
    }

    /**
     * Every COM-facing method obtains the dispatch here so a cleared connection fails with one
     * consistent message.
     */
    private IJIDispatch getDispatchLocal() throws BridgeGateException {
        if (dispatch == null) {
            throw new BridgeGateException("The MSMQ connection is invalid");
        }
        return dispatch;
    }
}
