package com.zaltavio.hbzy.agent.helper;

import com.zaltavio.hbzy.agent.model.AgentModel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 已办/已阅列表里同一任务办理过几次就会出现几次：只留第一次（最近的一次）
 */
public class AgentListFilter {

    public static List<AgentModel> filter(List<AgentModel> models, boolean done) {
        // Pending lists come back as the same list object, unfiltered.
        if (!done) {
            return models;
        }
        Set<String> seen = new HashSet<>();
        List<AgentModel> result = new ArrayList<>();
        for (AgentModel model : models) {
            // add returns false for a repeated appid/businessid key, so later repeats are dropped
            // and order is kept. A null id becomes "null" in the key.
            if (seen.add(model.getAppid() + "/" + model.getBusinessid())) {
                result.add(model);
            }
        }
        return result;
    }
}
