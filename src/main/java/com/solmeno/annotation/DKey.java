package com.solmeno.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Describes a frame data key; its type decides how the value is sized, written and read.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface DKey {
    String description();

    String length();

    String value();

    Type type();

    enum Type {
        Byte, Bytes, UInt8, UInt16, UInt32, String, Unknow
    }
}
