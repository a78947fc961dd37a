/*
 * Holds one email address with an optional display name, produced by splitting RFC 822 text with
 * Android's Rfc822Tokenizer. It can be rendered back as a display string or as a header string
 * with a MIME-encoded name. It travels between components as a Parcelable. Equality looks only at
 * the address part, which lets callers treat the same mailbox with different names as a duplicate.
 */
package com.zaltavio.mail.ui;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.text.util.Rfc822Token;
import android.text.util.Rfc822Tokenizer;

import java.util.ArrayList;
import java.util.List;

import org.apache.james.mime4j.codec.EncoderUtil;

public class Address implements Parcelable {
    /**
     * Shared zero-length array handed to toArray; for a non-empty list toArray allocates a new
     * array of the right size instead.
     */
    private static final Address[] EMPTY_ARRAY = new Address[0];

    String address;
    String name;

    /**
     * Passes true to the private constructor, so the string is tokenized rather than stored as
     * given.
     */
    public Address(String address, String name) {
        this(address, name, true);
    }

    public Address(String address) {
        this(address, null);
    }

    private Address(String addrSpec, String name, boolean ignoreName) {
        if (ignoreName) {
            Rfc822Token[] tokenized = Rfc822Tokenizer.tokenize(addrSpec);
            if (tokenized.length > 0) {
                Rfc822Token token = tokenized[0];
                this.address = token.getAddress();
                String tokenName = token.getName();
                if (!StringChecks.isNullOrEmpty(tokenName)) {
                    this.name = tokenName;
                } else {
                    this.name = name == null ? null : name.trim();
                }
            }
        } else {
            this.address = addrSpec;
            this.name = name;
        }
    }

    public String getAddress() {
        return address;
    }

    public String getName() {
        return name;
    }

    public static Address[] parse(String addressList) {
        List<Address> addresses = new ArrayList<Address>();
        if (!StringChecks.isNullOrEmpty(addressList)) {
            Rfc822Token[] tokens = Rfc822Tokenizer.tokenize(addressList);
            for (Rfc822Token token : tokens) {
                if (!StringChecks.isNullOrEmpty(token.getAddress())) {
                    addresses.add(new Address(token.getAddress(), token.getName(),
                            false));
                }
            }
        }
        return addresses.toArray(EMPTY_ARRAY);
    }

    /**
     * Equality check watches for equal address fields, without regard to the name field.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof Address) {
            return getAddress().equals(((Address)o).getAddress());
        }
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        return getAddress().hashCode();
    }

    @Override
    public String toString() {
        if (!StringChecks.isNullOrEmpty(name)) {
            return NameFormatter.format(name) + " <" + address + ">";
        }
        return address;
    }

    /**
     * Same shape as toString, but the name goes through mime4j's EncoderUtil so it can be placed
     * in a mail header.
     */
    public String toEncodedString() {
        if (!StringChecks.isNullOrEmpty(name)) {
            return EncoderUtil.encodeAddressDisplayName(name) + " <" + address + ">";
        }
        return address;
    }

    /**
     * Null input gives null, and an empty array gives an empty string. Entries are separated by a
     * bare comma with no space.
     */
    public static String join(Address[] addresses) {
        if (addresses == null) {
            return null;
        }

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < addresses.length; i++) {
            sb.append(addresses[i].toEncodedString());
            if (i < addresses.length - 1) {
                sb.append(',');
            }
        }
        return sb.toString();
    }

    public static final Creator<Address> CREATOR = new Creator<Address>() {
        @Override
        public Address createFromParcel(Parcel in) {
            return new Address(in);
        }

        @Override
        public Address[] newArray(int size) {
            return new Address[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The read order in the Parcel constructor must match this order: address first, then
        // name.
        dest.writeString(this.address);
        dest.writeString(this.name);
    }

    protected Address(Parcel in) {
        this.address = in.readString();
        this.name = in.readString();
    }


    public boolean hasAddress() {
        return !TextUtils.isEmpty(address);
    }
}
