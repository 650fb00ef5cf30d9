/*
 * Keeps one shared, eagerly created instance holding the user's address list and a current
 * address; the private constructor means callers reach it only through getInstance.
 */
package com.rallelia.app.artisan.datacenter;

import com.rallelia.app.artisan.bean.PPAddress;

import java.util.ArrayList;

public class AddressDataCenter {
    private PPAddress mCurrentAddress = null;
    private ArrayList<PPAddress> mMyAddressList = null;
    private boolean mAlreadySetAddressList = false;

    public static AddressDataCenter getInstance() {
        return ourInstance;
    }

    /**
     * Stores the caller's list reference directly and records that a list has been supplied, even
     * when the argument is null.
     */
    public void setAddressList(ArrayList<PPAddress> addressList) {
        this.mMyAddressList = addressList;
        this.mAlreadySetAddressList = true;
    }

    public void setCurrentAddressDetailObject(PPAddress address, boolean bFromLoc) {
    }

    public PPAddress getCurrentAddressDetailObject() {
        return mCurrentAddress;
    }

    private AddressDataCenter() {
    }
    private static AddressDataCenter ourInstance = new AddressDataCenter();

    private int mAddressState;
}
