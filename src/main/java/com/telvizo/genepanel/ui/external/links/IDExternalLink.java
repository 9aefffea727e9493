package com.telvizo.genepanel.ui.external.links;

import com.telvizo.genepanel.utility.Messages;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds a link from the row's ID column, using the mapped URL fragment of the first key that the
 * ID starts with.
 */
public class IDExternalLink  extends SureCallExternalLink {
    
    @Override
    public String getLinkString(final HashMap<String, Object> map, String genomeBuild) {
        StringBuffer buffer = new StringBuffer();

        if (preUrlPart != null && !preUrlPart.trim().isEmpty()) {
            buffer.append(preUrlPart);
        }

        // table has any mapped columns
        if (columnUrlMap != null && !columnUrlMap.isEmpty()) {
            String columnValue = "";
            Object dbObject = map.get(Messages.getMessage("ID"));
            if (dbObject != null) {
                columnValue = dbObject.toString().trim();
            }
            
            // use the first mapping whose key is a prefix of the ID
            for (Map.Entry<String, String> entry : columnUrlMap.entrySet()) {
                
                // HashMap order is unspecified, so when several keys prefix the same ID, which
                // fragment is used is not fixed.
                if (columnValue.startsWith(entry.getKey())){
                    String value = entry.getValue();
                    // append key value pair to query string
                    // check value string is empty or not
                    if (value != null && !value.trim().isEmpty()) {
                        buffer.append(value);
                    }
                    
                    if (columnValue != null && !columnValue.trim().isEmpty()) {
                        buffer.append(columnValue);
                    }
                    
                    // Only one mapping is applied. Without the break, every matching key would
                    // append the ID again.
                    break;
                }
            }
        }

        // post query part
        if (postUrlPart != null && !postUrlPart.trim().isEmpty()) {
            buffer.append(postUrlPart);
        }

        return buffer.toString();
    }

}
