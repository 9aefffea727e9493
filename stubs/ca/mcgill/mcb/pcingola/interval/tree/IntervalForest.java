/*
 * Stand-in for snpEff's ca.mcgill.mcb.pcingola.interval.tree.IntervalForest (not served by any
 * registry): one interval tree per chromosome, answering which markers intersect an interval.
 * The trees are htsjdk's IntervalTree.
 */
package ca.mcgill.mcb.pcingola.interval.tree;

import ca.mcgill.mcb.pcingola.interval.Chromosome;
import ca.mcgill.mcb.pcingola.interval.Interval;
import ca.mcgill.mcb.pcingola.interval.Marker;
import ca.mcgill.mcb.pcingola.interval.Markers;

import htsjdk.samtools.util.IntervalTree;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Markers grouped by chromosome. Add the markers, call {@link #build()}, then query a chromosome's
 * tree with {@link #getTree(String)}. Chromosome names match with or without a "chr" prefix.
 */
public class IntervalForest {

	private final Map<String, Tree> forest = new HashMap<String, Tree>();

	/**
	 * Adds a marker to the tree of its chromosome.
	 *
	 * @param marker
	 *            the marker
	 */
	public void add(Marker marker) {
		getTree(marker.getChromosomeName()).add(marker);
	}

	/**
	 * Builds every tree. Markers added afterwards cause the affected tree to be built again on its
	 * next query.
	 */
	public void build() {
		for (Tree tree : forest.values()) {
			tree.build();
		}
	}

	/**
	 * Gets the tree of a chromosome. A chromosome without markers gets an empty tree.
	 *
	 * @param chromosomeName
	 *            the chromosome name, e.g. "chr7" or "7"
	 * @return the tree
	 */
	public Tree getTree(String chromosomeName) {
		String key = Chromosome.simpleName(chromosomeName);
		Tree tree = forest.get(key);
		if (tree == null) {
			tree = new Tree();
			forest.put(key, tree);
		}
		return tree;
	}

	/**
	 * The markers of one chromosome, held in an htsjdk interval tree. Markers with the same start
	 * and end share one node.
	 */
	public static class Tree {

		private final List<Marker> markers = new ArrayList<Marker>();
		private IntervalTree<List<Marker>> tree;

		void add(Marker marker) {
			markers.add(marker);
			tree = null;
		}

		void build() {
			tree = new IntervalTree<List<Marker>>();
			for (Marker m : markers) {
				IntervalTree.Node<List<Marker>> node = tree.find(m.getStart(), m.getEnd());
				List<Marker> atSameInterval;
				if (node == null) {
					atSameInterval = new ArrayList<Marker>();
					tree.put(m.getStart(), m.getEnd(), atSameInterval);
				} else {
					atSameInterval = node.getValue();
				}
				atSameInterval.add(m);
			}
		}

		/**
		 * Finds the markers that share at least one position with the interval.
		 *
		 * @param interval
		 *            the query interval (start and end inclusive)
		 * @return the intersecting markers, ordered by start
		 */
		public Markers query(Interval interval) {
			if (tree == null) {
				build();
			}
			Markers result = new Markers();
			Iterator<IntervalTree.Node<List<Marker>>> it = tree.overlappers(interval.getStart(), interval.getEnd());
			while (it.hasNext()) {
				for (Marker m : it.next().getValue()) {
					result.add(m);
				}
			}
			return result;
		}
	}
}
