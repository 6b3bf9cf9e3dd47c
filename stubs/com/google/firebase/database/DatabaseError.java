/*
 * Stand-in for Firebase's DatabaseError (see FirebaseDatabase). The in-process tree never refuses a
 * listener, so none is ever made; the class is here for the listeners' onCancelled.
 */
package com.google.firebase.database;

public class DatabaseError {

    public RuntimeException toException() {
        return new RuntimeException("database error");
    }
}
