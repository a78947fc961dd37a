/*
 * Plain serializable holder of string fields for yield, allocation, their captions, title, name
 * and date; no behavior.
 */
package com.ixvolio.hbzydc.data;

import java.io.Serializable;

public class ProductionData implements Serializable {
    private static final long serialVersionUID = 8016158560414097074L;
    public String yield;
    public String allocation;
    public String title;
    public String yieldcaption;
    public String allocationcaption;
    public String caption;
    public String name;
    public String date;
}
