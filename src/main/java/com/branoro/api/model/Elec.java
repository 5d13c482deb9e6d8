package com.branoro.api.model;

import java.util.List;

/**
 * An energy query's answer: the total and one cell per day or month.
 */
public class Elec {
	private double totalValue;
	private List<QueryElecCell> cells;

	public double getTotalValue() {
		return totalValue;
	}

	public List<QueryElecCell> getCells() {
		return cells;
	}
}
