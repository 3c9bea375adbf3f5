package com.solrevex.extension.timeseries.operator.multi_label_model;

import com.solrevex.example.Attribute;
import com.solrevex.example.AttributeRole;
import com.solrevex.example.Attributes;
import com.solrevex.example.ExampleSet;
import com.solrevex.operator.Operator;
import com.solrevex.operator.UserError;
import com.solrevex.operator.ports.metadata.AttributeMetaData;
import com.solrevex.operator.ports.metadata.ExampleSetMetaData;
import com.solrevex.operator.ports.metadata.SetRelation;
import com.solrevex.tools.container.Triple;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * This helper class provides some methods that is needed for the learner as well as the model.
 */
public final class MultiLabelHelper {
    /**
     * Private constructor because this is a utility class.
     */
    private MultiLabelHelper() {

    }

    /**
     * This method removes the given attribute from the example set metadata and adds it again with the role "label".
     */
    public static ExampleSetMetaData setLabelMetaData(AttributeMetaData labelAttribute, ExampleSetMetaData emd) {
        // A null attribute is allowed and leaves the metadata unchanged, which is how the
        // name-based overload handles a label name that is not present.
        if (labelAttribute != null) {
            // transformMetaData label
            emd.removeAttribute(labelAttribute);
            // The role is changed while the attribute is out of the set and only then added back,
            // so the set holds it under the label role and not its old one.
            labelAttribute.setRole(Attributes.LABEL_NAME);
            emd.addAttribute(labelAttribute);
        }

        return emd;
    }

    /**
     * This method removes the attribute with the given name from the example set metadata and adds it again with the
     * role "label".
     */
    public static ExampleSetMetaData setLabelMetaData(String labelName, ExampleSetMetaData emd) {
        // If no attribute has this name, the lookup yields null and the metadata is returned
        // unchanged.
        return setLabelMetaData(emd.getAttributeByName(labelName), emd);
    }

    /**
     * This method sets the label to a chosen attribute.
     */
    public static ExampleSet setLabel(Operator operator, String labelName, ExampleSet exampleSet) throws UserError {
        // The lookup is by attribute name. Any attribute that held the label role before is
        // replaced as label by this one.
        Attribute labelAttribute = exampleSet.getAttributes().get(labelName);
        if (labelAttribute == null) {
            throw new UserError(operator, 160, labelName);
        }
        exampleSet.getAttributes().setLabel(labelAttribute);
        return exampleSet;
    }

    /**
     * This method sets the prediction role and the confidence roles of the given example set metadata according to the
     * label.
     */
    public static ExampleSetMetaData setPredictionMetaData(String labelName, ExampleSetMetaData emd) {
        // Example: label "temp" gives role "prediction_temp", which becomes the plain "prediction"
        // role below.
        AttributeMetaData predictionAMD = emd.getAttributeByRole(predictionRole(labelName));
        if (predictionAMD == null) {
            return emd;
        }
        emd.removeAttribute(predictionAMD);
        predictionAMD.setRole(Attributes.PREDICTION_NAME);
        emd.addAttribute(predictionAMD);
        // Confidences are only moved when the prediction is nominal and its value set is known.
        // With an UNKNOWN value set, the confidence roles stay label-specific.
        if (predictionAMD.isNominal() && predictionAMD.getValueSetRelation() != SetRelation.UNKNOWN) {
            for (String value : predictionAMD.getValueSet()) {
                AttributeMetaData confidenceAMD = emd.getAttributeByRole(confidenceRole(labelName, value));
                // Unlike setPrediction, a missing confidence is skipped here and not reported as
                // an error.
                if (confidenceAMD == null) {
                    continue;
                }
                emd.removeAttribute(confidenceAMD);
                // Example: label "temp", role "confidence_temp_high" becomes "confidence_high".
                confidenceAMD.setRole(Attributes.CONFIDENCE_NAME + '_' + value);
                emd.addAttribute(confidenceAMD);
            }
        }
        return emd;
    }

    /**
     * This method sets the prediction name and the confidence names of the given example set according to the label.
     */
    public static ExampleSet setPrediction(Operator operator, String labelName, ExampleSet exampleSet)
            throws UserError {
        Attributes attributes = exampleSet.getAttributes();

        // The lookup is by the label-specific role, but the error reports the attribute name, e.g.
        // "prediction(temp)".
        AttributeRole predictionAttributeRole = attributes.getRole(predictionRole(labelName));
        if (predictionAttributeRole == null) {
            throw new UserError(operator, 113, predictionName(labelName));
        }
        Attribute predictionAttribute = predictionAttributeRole.getAttribute();
        attributes.setPredictedLabel(predictionAttribute);

        if (predictionAttribute.isNominal()) {
            // Every value in the prediction's mapping must have a label-specific confidence role,
            // or the call fails. Each one is given the standard confidence role for its value.
            for (String value : predictionAttribute.getMapping().getValues()) {
                AttributeRole confidenceAttributeRole = attributes.getRole(confidenceRole(labelName, value));
                if (confidenceAttributeRole == null) {
                    throw new UserError(operator, 113, confidenceName(labelName, value));
                }
                attributes.setSpecialAttribute(confidenceAttributeRole.getAttribute(),
                        Attributes.CONFIDENCE_NAME + '_' + value);
            }
        }

        return exampleSet;
    }

    /**
     * This method renames the prediction and confidence attributes of the given example set metadata according to
     * the label.
     */
    public static ExampleSetMetaData resetPredictionMetaData(String labelName, ExampleSetMetaData emd) {
        // This reverses setPredictionMetaData. It reads the standard prediction and confidence
        // roles and moves them under label-specific names and roles.
        AttributeMetaData predictionAttribute = emd.getAttributeByRole(Attributes.PREDICTION_NAME);
        if (predictionAttribute == null) {
            return emd;
        }
        if (predictionAttribute.isNominal() && predictionAttribute.getValueSetRelation() != SetRelation.UNKNOWN) {
            for (String value : predictionAttribute.getValueSet()) {
                AttributeMetaData confidenceAttribute = emd.getAttributeByRole(Attributes.CONFIDENCE_NAME + '_' + value);
                if (confidenceAttribute == null) {
                    continue;
                }
                emd.removeAttribute(confidenceAttribute);
                // Example: label "temp", value "high" gives name "confidence(temp = high)" and
                // role "confidence_temp_high".
                confidenceAttribute.setName(confidenceName(labelName, value));
                confidenceAttribute.setRole(confidenceRole(labelName, value));
                emd.addAttribute(confidenceAttribute);
            }
        }

        // The prediction attribute keeps its name in the metadata; only its role becomes
        // label-specific.
        predictionAttribute.setRole(predictionRole(labelName));
        return emd;
    }

    /**
     * This method renames the prediction and confidence attributes of the example set according to the label.
     */
    public static ExampleSet resetPrediction(Operator operator, String labelName, ExampleSet exampleSet)
            throws UserError {
        Attributes attributes = exampleSet.getAttributes();
        // Fails with error 107 when no role is found for the predicted label.
        AttributeRole predictedAttributeRole = attributes.getRole(attributes.getPredictedLabel());
        if (predictedAttributeRole == null) {
            throw new UserError(operator, 107);
        }
        Attribute predictedAttribute = predictedAttributeRole.getAttribute();

        if (predictedAttribute.isNominal()) {
            for (String value : predictedAttribute.getMapping().getValues()) {
                // Each mapped value needs its standard confidence attribute, or error 154 is
                // raised with that value.
                Attribute confidenceAttribute = attributes.getConfidence(value);
                if (confidenceAttribute == null) {
                    throw new UserError(operator, 154, value);
                }
                // The attribute is taken out before it is renamed and re-added with its
                // label-specific role.
                attributes.remove(confidenceAttribute);
                String newName = confidenceName(labelName, value);
                confidenceAttribute.setName(newName);
                attributes.setSpecialAttribute(confidenceAttribute, confidenceRole(labelName, value));
            }
        }

        // This is done after the confidences, because the loop above reads the prediction's
        // mapping. After it, the standard prediction role is free for the next label's model.
        attributes.setSpecialAttribute(predictedAttribute, predictionRole(labelName));

        return exampleSet;
    }

    /**
     * This method returns all label attributes, prediction attributes and confidence attributes from the metadata.
     */
    public static List<Triple<AttributeMetaData, AttributeMetaData, Map<String, AttributeMetaData>>> getAllMultiLabelAttributeMetaData(
            ExampleSetMetaData emd) {
        // Each entry is (label, prediction, confidences by value). The label may be null if no
        // attribute has the derived name. The confidence map is null when the prediction is
        // missing, not nominal or has an unknown value set, and its values may be null.
        List<Triple<AttributeMetaData, AttributeMetaData, Map<String, AttributeMetaData>>> result =
                new ArrayList<>();
        for (AttributeMetaData amd : emd.getAllAttributes()) {
            if (amd.isSpecial()) {
                String specialRoleName = amd.getRole();
                if (specialRoleName.startsWith("prediction_")) {
                    // Example: role "prediction_temp" gives label name "temp". Only the leading
                    // prefix is removed.
                    String labelName = specialRoleName.substring("prediction_".length());

                    // get label attribute
                    AttributeMetaData labelAMD = emd.getAttributeByName(labelName);

                    // get prediction attribute
                    AttributeMetaData predictionAMD = emd.getAttributeByRole(predictionRole(labelName));

                    // get confidence attribute
                    Map<String, AttributeMetaData> confidenceAMDs = null;
                    if (predictionAMD != null && predictionAMD.isNominal()
                            && predictionAMD.getValueSetRelation() != SetRelation.UNKNOWN) {
                        // UNKNOWN means that the metadata are not transformed

                        confidenceAMDs = new LinkedHashMap<>();
                        for (String value : predictionAMD.getValueSet()) {
                            confidenceAMDs.put(value,
                                    emd.getAttributeByRole(confidenceRole(labelName, value)));
                        }
                    }

                    result.add(new Triple<>(
                            labelAMD,
                            predictionAMD,
                            confidenceAMDs));
                }
            }
        }
        return result;
    }

    /**
     * This method returns all label attributes, prediction attributes and confidence attributes from the example set.
     */
    public static List<Triple<Attribute, Attribute, Map<String, Attribute>>> getAllMultiLabelAttributes(
            Operator operator, ExampleSet exampleSet) throws UserError {
        // Unlike the metadata version, every part must exist or a UserError is raised. The
        // confidence map is null only for a non-nominal prediction.
        List<Triple<Attribute, Attribute, Map<String, Attribute>>> result =
                new ArrayList<>();
        Attributes attributes = exampleSet.getAttributes();
        Iterator<AttributeRole> roleIterator = attributes.allAttributeRoles();
        while (roleIterator.hasNext()) {
            AttributeRole role = roleIterator.next();
            if (role.isSpecial()) {
                String specialRoleName = role.getSpecialName();
                if (specialRoleName.startsWith("prediction_")) {
                    String labelName = specialRoleName.substring("prediction_".length());

                    // get label attribute
                    Attribute labelAtt = attributes.get(labelName);
                    if (labelAtt == null) {
                        throw new UserError(operator, 160, labelName);
                    }

                    // get prediction attribute
                    Attribute predictionAtt = attributes.get(predictionName(labelName));
                    if (predictionAtt == null) {
                        throw new UserError(operator, 113, predictionName(labelName));
                    }

                    // get confidence attribute
                    Map<String, Attribute> confAtts = null;
                    if (predictionAtt.isNominal()) {
                        // A LinkedHashMap keeps the confidences in the order of the prediction's
                        // mapping values.
                        confAtts = new LinkedHashMap<>();
                        for (String value : predictionAtt.getMapping().getValues()) {
                            Attribute confAtt = attributes.get(confidenceName(labelName, value));
                            if (confAtt == null) {
                                throw new UserError(operator, 154, value);
                            }
                            confAtts.put(value, confAtt);
                        }
                    }

                    result.add(new Triple<>(
                            labelAtt,
                            predictionAtt,
                            confAtts));
                }
            }
        }
        return result;
    }

    /**
     * This method returns the prediction name of a given label name.
     */
    public static String predictionName(String labelName) {
        // Example: "temp" gives "prediction(temp)". Names use parentheses, while roles use
        // underscores.
        return Attributes.PREDICTION_NAME + "(" + labelName + ")";
    }

    /**
     * This method returns the prediction role of a given label name.
     */
    public static String predictionRole(String labelName) {
        // Example: "temp" gives "prediction_temp". The "prediction_" prefix is what the scans
        // above search for.
        return Attributes.PREDICTION_NAME + "_" + labelName;
    }

    /**
     * This method returns the confidence name of a given label name and a given label value.
     */
    public static String confidenceName(String labelName, String value) {
        // Example: ("temp", "high") gives "confidence(temp = high)".
        return Attributes.CONFIDENCE_NAME + "(" + labelName + " = " + value + ")";
    }

    /**
     * This method returns the confidence role of a given label name and a given label value.
     */
    public static String confidenceRole(String labelName, String value) {
        // Example: ("temp", "high") gives "confidence_temp_high".
        return Attributes.CONFIDENCE_NAME + "_" + labelName + "_" + value;
    }


}
