/*
 * Compares and hashes items by value alone, so two items with different labels but the same value
 * count as one item in sets and lists.
 */
package com.aldelin.sgcp.bean.issue;

import java.io.Serializable;

/**
 * 可选项：显示的label及其值value（如主办单位、抄告单位）；相同value的项视为同一项
 */
public class AutoCompleteData implements Serializable {
	private static final long serialVersionUID = 1L;
	private String label;
	private String value;

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	@Override
	public boolean equals(Object o) {
		// Returns false whenever this item's value is null, even when o is this same object.
		// Example: {label "A", value "1"} equals {label "B", value "1"}.
		return o instanceof AutoCompleteData && value != null
				&& value.equals(((AutoCompleteData) o).value);
	}

	@Override
	public int hashCode() {
		return value == null ? 0 : value.hashCode();
	}
}
