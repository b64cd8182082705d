/*
 * Turns a compact rule string into RelativeLayout rules for children as they are added to a
 * layout. parse splits the string on commas into RuleSpecs. Each spec names the child indexes it
 * targets and a list of rule and anchor pairs. apply runs once per added child with that child's
 * index. It maps anchor child indexes to view ids, gives generated ids to views without one, and
 * records them in resolvedIds. When an anchor child is not in the layout yet, the dependent
 * child's index is parked in waiting, and its rules are applied again when the anchor's own apply
 * call arrives.
 */
package com.welranex.app.view.layout.reletivelayout;

import android.view.View;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @see SRelativeLayout
 */
public class RelativeRules {

    /**
     * key is child index presented waiting views.
     */
    private Map<Integer, List<Integer>> waiting;
    /**
     * Kept in rule-string order; a child matched by several specs gets the rules of each in turn.
     */
    private List<RuleSpec> specs;
    /**
     * Indexed by child index; -1 marks a child whose id is not yet known.
     */
    private List<Integer> resolvedIds;
    private ViewIdGenerator idGenerator;

    private RelativeRules() {

        waiting = new HashMap<>();
        specs = new ArrayList<>();
        resolvedIds = new ArrayList<>();
        idGenerator = ViewIdGenerator.getInstance();
    }

    /**
     * Throws NullPointerException for a null string. Each comma-separated part becomes one
     * RuleSpec. For example, "1b0,2r1" puts child 1 below child 0 and child 2 right of child 1.
     */
    public static RelativeRules parse(String rules) {
        if (rules == null) {
            throw new NullPointerException(RelativeRules.class.getName() + ": rule can not be null.");
        }
        RelativeRules relativeRules = new RelativeRules();
        String[] ruleArray = rules.split(",");
        int len = ruleArray.length;
        for (int index = 0; index < len; index++) {
            RuleSpec spec = new RuleSpec();
            String rule = ruleArray[index];
            spec.parseSpec(rule);
            relativeRules.specs.add(spec);
        }
        return relativeRules;
    }


    /**
     * Returns -1 for a negative index or one past the end of resolvedIds.
     */
    private int getResolvedId(int index) {
        return index >= 0 && resolvedIds.size() > index ? resolvedIds.get(index) : -1;
    }

    /**
     * Pads with -1 so the list position keeps equal to the child index; with two entries, setting
     * index 4 appends -1, -1 and then the id.
     */
    private void setResolvedId(int index, int id) {
        if (resolvedIds.size() > index) {
            resolvedIds.set(index, id);
        } else {
            int interval = index - resolvedIds.size();
            for (int i = 0; i < interval; i++) {
                resolvedIds.add(-1);
            }
            resolvedIds.add(id);
        }
    }

    /**
     * @param nextChild     need to set params to nextChild.
     * @param params        layout params of nextChild.
     */
    public void apply(RelativeLayout layout, View nextChild, RelativeLayout.LayoutParams params, int nextChildIndex, boolean override) {

        // This child is an anchor that others wait for. It gets an id first, recorded under its
        // index, so re-applying each waiting child can resolve it.
        if (waiting.containsKey(nextChildIndex)) {
            int nextChildId = nextChild.getId();
            if (View.NO_ID == nextChildId) {
                nextChildId = idGenerator.generateId();
                nextChild.setId(nextChildId);
            }
            setResolvedId(nextChildIndex, nextChildId);
            List<Integer> beApplied = waiting.get(nextChildIndex);
            int len = beApplied.size();
            for (int i = 0; i < len; i++) {
                int beAppliedIndex = beApplied.get(i);
                View beAppliedChild = layout.getChildAt(beAppliedIndex);
                RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) beAppliedChild.getLayoutParams();
                // Waiting children are already in the layout, so their own params are fetched and
                // updated in place.
                apply(layout, beAppliedChild, rlp, beAppliedIndex, override);
            }

            // Removed only after every waiting child has been re-applied.
            waiting.remove(nextChildIndex);
        }

        for (RuleSpec spec : specs) {
            if (spec.matches(nextChildIndex)) {
                int ruleCount = spec.getRuleCount();
                for (int i = 0; i < ruleCount; i++) {
                    // -1 means the rule takes no anchor, such as apb, so it is added without a
                    // subject id.
                    if (-1 == spec.resolveValue(nextChildIndex, i)) {

                        // rule without anchor view
                        int rule = spec.getRule(i);
                        // Without override, a rule the child already carries, for example from
                        // XML, is kept.
                        if (override || params.getRules()[rule] == 0) {
                            params.addRule(rule);
                        }
                    } else {

                        // apply rules to layout params
                        int anchorViewIndex = spec.resolveValue(nextChildIndex, i);
                        // -1 here means no id has been recorded for the anchor index yet.
                        int anchorViewId = getResolvedId(anchorViewIndex);
                        if (-1 == anchorViewId) {
                            // can't pick out anchor view.
                            View anchorView = layout.getChildAt(anchorViewIndex);
                            // getChildAt returns null for an index beyond the children added so
                            // far, meaning the anchor has not arrived.
                            if (anchorView == null) {
                                // waiting for anchor view be added to parent layout.
                                if (waiting.containsKey(anchorViewIndex)) {
                                    List<Integer> beApplied = waiting.get(anchorViewIndex);
                                    beApplied.add(nextChildIndex);
                                } else {
                                    List<Integer> beApplied = new ArrayList<>();
                                    beApplied.add(nextChildIndex);
                                    waiting.put(anchorViewIndex, beApplied);
                                }
                                // Skips the rest of this spec's rules for now; they run again when
                                // the anchor is added and this child is re-applied.
                                break;
                            } else {
                                // anchor view already added.
                                anchorViewId = anchorView.getId();
                                if (View.NO_ID == anchorViewId) {
                                    anchorViewId = idGenerator.generateId();
                                    anchorView.setId(anchorViewId);
                                }
                                // Recording the id lets later children anchored to the same index
                                // skip this lookup.
                                setResolvedId(anchorViewIndex, anchorViewId);
                            }
                        }
                        int rule = spec.getRule(i);
                        if (override || params.getRules()[rule] == 0) {
                            params.addRule(rule, anchorViewId);
                        }
                    }
                }
            }
        }
    }

    /**
     * One comma-separated part of the rule string: a target, then rules, each followed by an
     * optional anchor value.
     */
    public static class RuleSpec {

        /**
         * rangeStart and rangeEnd stay -2 unless the target is a range such as 2-4.
         */
        int rangeStart;
        int rangeEnd;
        /**
         * -3 for range specs, -2 when the target is a lone dash matching every child, otherwise
         * the exact child index.
         */
        private int targetId = -3;
        private List<Integer> rules;
        /**
         * Parallel to rules: -1 for no anchor, -2 for a formula held in refs, otherwise a literal
         * anchor index.
         */
        private List<Integer> values;
        private Map<String, Integer> strToRule = SRelativeLayout.getStr2Rule();

        /**
         * Formula text keyed by its position in values.
         */
        Map<Integer, String> refs;

        private RuleSpec() {
            rangeStart = rangeEnd = -2;
            rules = new ArrayList<>();
            values = new ArrayList<>();
            refs = new HashMap<>();
        }

        public int getRule(int index) {
            return rules.get(index);
        }

        /**
         * '#' in a formula is replaced by the child index before evaluation.
         */
        public int resolveValue(int childIndex, int index) {
            // For the formula #-1 and child 3, the text becomes 3-1, which evaluates to 2, so
            // child 3 is anchored to child 2.
            int value = values.get(index);
            if (-2 == value)
                return evaluate(refs.get(index).replace("#", "" + childIndex));
            else
                return value;
        }

        public int getRuleCount() {
            return rules.size();
        }

        /**
         * Reads the target as the leading run of digits and dashes. It then alternates a run of
         * lowercase letters naming a rule with a run of digits, #, +, -, * or / giving its value.
         * Letter runs are greedy, so a rule without a value can only end the spec: "1b0apb" yields
         * b anchored to 0, then apb with no anchor.
         */
        private void parseSpec(String spec) {
            int len = spec.length();
            StringBuilder ridSb = new StringBuilder();
            int index = 0;
            char c;
            // parse target id
            for (; index < len; index++) {
                c = spec.charAt(index);
                if ((c >= '0' && c <= '9') || '-' == c) {
                    ridSb.append(c);
                } else {
                    break;
                }
            }
            if (index >= len) {
                index = 0;
            }
            String sourceId = ridSb.toString();

            // check the id is a specific num or a range defined.
            if (sourceId.contains("-")) {
                // all view.
                if ("-".equals(sourceId)) {
                    targetId = -2;
                } else {
                    String[] rangeStr = sourceId.split("-");
                    rangeStart = Integer.parseInt(rangeStr[0]);
                    rangeEnd = Integer.parseInt(rangeStr[1]);
                }
            } else {
                targetId = Integer.parseInt(sourceId);
            }

            // parse rules
            StringBuilder ruleSb = new StringBuilder();
            while (true) {
                ruleSb.delete(0, ruleSb.length());
                int ruleEnd = index;
                for (; ruleEnd < len; ruleEnd++) {
                    c = spec.charAt(ruleEnd);
                    if (c >= 'a' && c <= 'z') {
                        ruleSb.append(c);
                    } else {
                        break;
                    }
                }
                if (ruleEnd >= len) {
                    ruleEnd = index;
                }
                // The letters must be a key of the SRelativeLayout table to map to a rule
                // constant.
                String rule = ruleSb.toString();
                // convert rule string to int number like RelativeLayout.RIGHT_OF, ABOVE, BELOW, or so on.
                rules.add(strToRule.get(rule));
                // test the end of rule spec or not.
                if (index + rule.length() == len) {
                    values.add(-1);
                    return;
                }

                // parse value
                ruleSb.delete(0, ruleSb.length());
                index = ruleEnd;
                for (; index < len; index++) {
                    c = spec.charAt(index);
                    if ((c >= '0' && c <= '9') || c == '#' || c == '+' || c == '-' || c == '*' || c == '/') {
                        ruleSb.append(c);
                    } else {
                        break;
                    }
                }
                if (index >= len) {
                    index = ruleEnd;
                }

                String value = ruleSb.toString();
                // A value containing # depends on the child index, so it is kept as text and
                // evaluated per child.
                if (value.contains("#")) {
                    values.add(-2);
                    refs.put(values.size() - 1, value);
                } else {
                    values.add(Integer.parseInt(value));
                }

                // test the end of rule spec or not.
                if (ruleEnd + value.length() == len) {
                    return;
                }
            }
        }

        /**
         * Works strictly left to right with no precedence and integer division, so 1+3*2 gives
         * (1+3)*2 = 8. Each operator character applies the previous pending operator to the number
         * just read. The last pending operator is applied after the loop.
         */
        public static int evaluate(String formula) {
            Integer result = null;
            char op = 'a';
            String num = "";

            int formulaLen = formula.length();

            for (int i = 0; i < formulaLen; i++) {
                char c = formula.charAt(i);
                if (c >= 48 && c <= 57) {
                    num += c;
                } else {
                    if (result == null) {
                        result = Integer.parseInt(num);
                    } else {
                        switch (op) {
                            case '*':
                                result *= Integer.parseInt(num);
                                break;
                            case '+':
                                result += Integer.parseInt(num);
                                break;
                            case '-':
                                result -= Integer.parseInt(num);
                                break;
                            case '/':
                                result /= Integer.parseInt(num);
                                break;
                        }
                    }
                    num = "";
                    op = c;
                }
            }

            if (result == null) {
                result = Integer.parseInt(num);
            } else {
                switch (op) {
                    case '*':
                        result *= Integer.parseInt(num);
                        break;
                    case '+':
                        result += Integer.parseInt(num);
                        break;
                    case '-':
                        result -= Integer.parseInt(num);
                        break;
                    case '/':
                        result /= Integer.parseInt(num);
                        break;
                }
            }

            return result;
        }

        /**
         * Inclusive at both ends: the range 2-4 matches children 2, 3 and 4.
         */
        boolean inRange(int childIndex) {
            return childIndex >= rangeStart && childIndex <= rangeEnd;
        }

        /**
         * Exact-index specs keep the range at -2 and range specs keep targetId at -3, so for a
         * real child index only the intended branch can match.
         */
        public boolean matches(int childIndex) {
            return -2 == targetId
                    || targetId == childIndex
                    || inRange(childIndex);
        }
    }
}
