/*
 * Converts a serializable object to bytes and back with Java serialization, and each of the two
 * methods reverses the other.
 */
package com.ibm.callcenter.mq.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Turns queue message bodies into objects and back, with Java serialization.
 */
public class Transform {

    public static byte[] ObjectToByte(Object object) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The stream is closed before toByteArray so its buffered data is flushed into the byte
        // array; reading the bytes before closing could return an incomplete stream.
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(object);
        }
        return bytes.toByteArray();
    }

    public static Object ByteToObject(byte[] bytes) throws IOException, ClassNotFoundException {
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes))) {
            return in.readObject();
        }
    }
}
