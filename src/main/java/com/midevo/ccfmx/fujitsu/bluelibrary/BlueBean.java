/*
 * Plain holder for a Bluetooth device's name, address and paired flag, whose identity rests on the
 * address alone so sets and contains checks collapse repeat sightings.
 */
package com.midevo.ccfmx.fujitsu.bluelibrary;

import java.util.Objects;

/**
 * A Bluetooth device as the printer classes list it. Two beans with one address are one device.
 */
public class BlueBean {
    private String name;
    private String address;
    private boolean pair;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public boolean isPair() {
        return pair;
    }

    public void setPair(boolean pair) {
        this.pair = pair;
    }

    @Override
    public boolean equals(Object o) {
        // Name and pair are ignored: a paired and an unpaired bean with one address are equal, and
        // two beans with null addresses are equal too.
        return o instanceof BlueBean && Objects.equals(address, ((BlueBean) o).address);
    }

    @Override
    public int hashCode() {
        // Hashes the same field that equals compares, keeping hash-based collections consistent.
        return Objects.hashCode(address);
    }
}
