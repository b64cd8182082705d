/*
 * Runs condition and callback pairs in the order they were added and stops at the first condition
 * that fails, returning false. Each pair's callback, when it is not null, hears that pair's
 * result.
 */
package com.welranex.app.condition;

import android.util.Pair;
import android.widget.TextView;

import java.util.ArrayList;

public class ConditionChain{
    ArrayList<Pair<Condition, ConditionCallback>> conditions = new ArrayList<>();

    ConditionChain add(Condition con, ConditionCallback callback) {
        conditions.add(new Pair<Condition, ConditionCallback>(con, callback));
        return this;
    }

    public ConditionChain addTextView(TextView view){
        return add(new TextViewCondition(view), null);
    }

    public boolean check(){
        for(Pair<Condition, ConditionCallback> pair : conditions){
            Condition con = pair.first;
            if(con.check()){
                if(pair.second!=null) pair.second.onMatch();
            }else {
                if(pair.second!=null) pair.second.onMismatch();
                // Conditions after a failing one are never checked, so their callbacks never run.
                return false;
            }
        }
        // Every condition passed; an empty chain also returns true.
        return true;
    }
}
