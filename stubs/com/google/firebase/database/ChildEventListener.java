/* Stand-in for Firebase's ChildEventListener (see FirebaseDatabase). */
package com.google.firebase.database;

public interface ChildEventListener {
    /** Each child there on attaching, in key order, then each new one. */
    void onChildAdded(DataSnapshot dataSnapshot, String previousChildName);

    void onChildChanged(DataSnapshot dataSnapshot, String previousChildName);

    void onChildRemoved(DataSnapshot dataSnapshot);

    /** Never called here: the tree has no custom order under which a child could move. */
    void onChildMoved(DataSnapshot dataSnapshot, String previousChildName);

    void onCancelled(DatabaseError databaseError);
}
