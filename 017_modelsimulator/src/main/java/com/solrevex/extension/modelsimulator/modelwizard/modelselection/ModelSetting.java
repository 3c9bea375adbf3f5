/*
 * Describes one tunable model parameter with a key, a display name and a type tag set by whichever
 * constructor was used. Only the range and start fields of that type are filled; the rest keep
 * Java defaults (false, 0, 0.0), so callers should check getType before reading the matching
 * getters. The class has no setters.
 */
package com.solrevex.extension.modelsimulator.modelwizard.modelselection;

/**
 * Represents the setting of a model parameter in model wizard.
 */
public class ModelSetting {

    /**
     * Type tags returned by getType; each constructor sets exactly one of them.
     */
    public static final int SETTING_BOOLEAN = 0;
    public static final int SETTING_INTEGER = 1;
    public static final int SETTING_DOUBLE = 2;

    private String parameterKey;
    private String name;
    private int type;

    /**
     * Filled only by the integer constructor; otherwise all three stay 0.
     */
    private int minInt;
    private int maxInt;
    private int startValueInt;

    /**
     * Filled only by the double constructor; otherwise all three stay 0.0.
     */
    private double minDouble;
    private double maxDouble;
    private double startValueDouble;

    /**
     * Filled only by the boolean constructor; otherwise false.
     */
    private boolean startValueBoolean;

    public ModelSetting(String parameterKey, String name, boolean startValueBoolean) {
        this.parameterKey = parameterKey;
        this.name = name;
        this.type = SETTING_BOOLEAN;
        this.startValueBoolean = startValueBoolean;
    }

    public ModelSetting(String parameterKey, String name, int minInt, int maxInt, int startValueInt) {
        this.parameterKey = parameterKey;
        this.name = name;
        this.type = SETTING_INTEGER;
        this.minInt = minInt;
        this.maxInt = maxInt;
        this.startValueInt = startValueInt;
    }

    public ModelSetting(String parameterKey, String name, double minDouble, double maxDouble, double startValueDouble) {
        this.parameterKey = parameterKey;
        this.name = name;
        this.type = SETTING_DOUBLE;
        this.minDouble = minDouble;
        this.maxDouble = maxDouble;
        this.startValueDouble = startValueDouble;
    }

    public String getParameterKey() {
        return parameterKey;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public boolean getStartValueBoolean() {
        return startValueBoolean;
    }

    public int getMinInt() {
        return minInt;
    }

    public int getMaxInt() {
        return maxInt;
    }

    public int getStartValueInt() {
        return startValueInt;
    }

    public double getMinDouble() {
        return minDouble;
    }

    public double getMaxDouble() {
        return maxDouble;
    }

    public double getStartValueDouble() {
        return startValueDouble;
    }
}
