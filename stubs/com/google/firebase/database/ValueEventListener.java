/* Stand-in for Firebase's ValueEventListener (see FirebaseDatabase). */
package com.google.firebase.database;

public interface ValueEventListener {
    /** The node as it is on attaching (also when absent) and after each change below it. */
    void onDataChange(DataSnapshot dataSnapshot);

    void onCancelled(DatabaseError databaseError);
}
