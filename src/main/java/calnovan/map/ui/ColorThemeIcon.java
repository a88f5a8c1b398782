/*
 * Paints a horizontal strip of colour cells as a Swing Icon, one cell per colour of a palette
 * taken from one of two static tables. The constructor fixes which table to use (through the type
 * flag), which row of it, and how wide each cell is; paintIcon then reads that row and fills one
 * rectangle per colour from left to right. The static accessors expose the same two tables, so
 * code that lists the palettes and code that paints them address rows by the same index. The
 * reported icon size is the only state that changes: it starts at 10 by 24 and is overwritten with
 * the host component's size on every paint.
 */
package calnovan.map.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.Icon;

/**
 * Instances hold no colours of their own, only a row index into the shared static tables, so every
 * icon with the same type and index paints from the same arrays.
 */
public class ColorThemeIcon implements Icon {
	
	/**
	 * Graded palettes: each row runs from a near-white tint at position 0 to a dark shade at its
	 * end, for example from #f7fcfd to #00441b across the nine entries of the first row. Because
	 * paintIcon walks a row in array order, the light cells land on the left of the strip. Rows
	 * are known to callers only by position, so inserting, removing or reordering a row changes
	 * which palette an existing index shows.
	 */
	private static final Color[][] rangeSchemes = new Color[][] {
		{
			Color.decode("#f7fcfd"),
			Color.decode("#e5f5f9"),
			Color.decode("#ccece6"),
			Color.decode("#99d8c9"),
			Color.decode("#66c2a4"),
			Color.decode("#41ae76"),
			Color.decode("#238b45"),
			Color.decode("#006d2c"),
			Color.decode("#00441b")
		},
		{
			Color.decode("#f7fcfd"),
			Color.decode("#e0ecf4"),
			Color.decode("#bfd3e6"),
			Color.decode("#9ebcda"),
			Color.decode("#8c96c6"),
			Color.decode("#8c6bb1"),
			Color.decode("#88419d"),
			Color.decode("#810f7c"),
			Color.decode("#4d004b")
		},
		{
			Color.decode("#f7fcf0"),
			Color.decode("#e0f3db"),
			Color.decode("#ccebc5"),
			Color.decode("#a8ddb5"),
			Color.decode("#7bccc4"),
			Color.decode("#4eb3d3"),
			Color.decode("#2b8cbe"),
			Color.decode("#0868ac"),
			Color.decode("#084081")
		},
		{
			Color.decode("#fff7ec"),
			Color.decode("#fee8c8"),
			Color.decode("#fdd49e"),
			Color.decode("#fdbb84"),
			Color.decode("#fc8d59"),
			Color.decode("#ef6548"),
			Color.decode("#d7301f"),
			Color.decode("#b30000"),
			Color.decode("#7f0000")
		},
		{
			Color.decode("#fff7fb"),
			Color.decode("#ece7f2"),
			Color.decode("#d0d1e6"),
			Color.decode("#a6bddb"),
			Color.decode("#74a9cf"),
			Color.decode("#3690c0"),
			Color.decode("#0570b0"),
			Color.decode("#045a8d"),
			Color.decode("#023858")
		},
		{
			Color.decode("#fff7fb"),
			Color.decode("#ece2f0"),
			Color.decode("#d0d1e6"),
			Color.decode("#a6bddb"),
			Color.decode("#67a9cf"),
			Color.decode("#3690c0"),
			Color.decode("#02818a"),
			Color.decode("#016c59"),
			Color.decode("#014636")
		},
		{
			Color.decode("#f7f4f9"),
			Color.decode("#e7e1ef"),
			Color.decode("#d4b9da"),
			Color.decode("#c994c7"),
			Color.decode("#df65b0"),
			Color.decode("#e7298a"),
			Color.decode("#ce1256"),
			Color.decode("#980043"),
			Color.decode("#67001f")
		},
		{
			Color.decode("#fff7f3"),
			Color.decode("#fde0dd"),
			Color.decode("#fcc5c0"),
			Color.decode("#fa9fb5"),
			Color.decode("#f768a1"),
			Color.decode("#dd3497"),
			Color.decode("#b0017e"),
			Color.decode("#7a0177"),
			Color.decode("#49006a")
		},
		{
			Color.decode("#ffffe5"),
			Color.decode("#f7fcb9"),
			Color.decode("#d9f0a3"),
			Color.decode("#addd8e"),
			Color.decode("#78c679"),
			Color.decode("#41ab5d"),
			Color.decode("#238443"),
			Color.decode("#006837"),
			Color.decode("#004529")
		},
		{
			Color.decode("#ffffd9"),
			Color.decode("#edf8b0"),
			Color.decode("#c7e9b4"),
			Color.decode("#7fcdbb"),
			Color.decode("#41b6c3"),
			Color.decode("#1d91c0"),
			Color.decode("#225ea8"),
			Color.decode("#253494"),
			Color.decode("#081d58")
		},
		{
			Color.decode("#ffffe5"),
			Color.decode("#fff7bc"),
			Color.decode("#fee391"),
			Color.decode("#fec44f"),
			Color.decode("#fe9929"),
			Color.decode("#ec7014"),
			Color.decode("#cc4c02"),
			Color.decode("#993404"),
			Color.decode("#662506")
		},
		{
			Color.decode("#ffffcc"),
			Color.decode("#ffeda0"),
			Color.decode("#fed976"),
			Color.decode("#feb24c"),
			Color.decode("#fd8d3c"),
			Color.decode("#fc4e2a"),
			Color.decode("#e31a1a"),
			Color.decode("#bd0026"),
			Color.decode("#b00026")
		},
		{
			Color.decode("#f7fbff"),
			Color.decode("#deebf7"),
			Color.decode("#c6dbef"),
			Color.decode("#9ecae1"),
			Color.decode("#6baed6"),
			Color.decode("#4292c6"),
			Color.decode("#2171b5"),
			Color.decode("#08519c"),
			Color.decode("#08306b")
		},
		{
			Color.decode("#f7fcf5"),
			Color.decode("#e5f5e0"),
			Color.decode("#c7e9c0"),
			Color.decode("#a1d99b"),
			Color.decode("#74c476"),
			Color.decode("#41ab5d"),
			Color.decode("#238b45"),
			Color.decode("#006d2c"),
			Color.decode("#00441b")
		},
		{
			Color.decode("#ffffff"),
			Color.decode("#f0f0f0"),
			Color.decode("#d9d9d9"),
			Color.decode("#bdbdbd"),
			Color.decode("#969696"),
			Color.decode("#737373"),
			Color.decode("#525252"),
			Color.decode("#252525"),
			Color.decode("#000000")
		},
		{
			Color.decode("#fff5eb"),
			Color.decode("#fee6ce"),
			Color.decode("#fdd0a2"),
			Color.decode("#fdae6b"),
			Color.decode("#fd8d3c"),
			Color.decode("#f16913"),
			Color.decode("#d94801"),
			Color.decode("#a63603"),
			Color.decode("#7f2704")
		},
		{
			Color.decode("#fcfbfd"),
			Color.decode("#efedf5"),
			Color.decode("#dadaeb"),
			Color.decode("#bbbddc"),
			Color.decode("#9e9ac8"),
			Color.decode("#807dba"),
			Color.decode("#6a51a3"),
			Color.decode("#54278f"),
			Color.decode("#3f007d")
		},
		{
			Color.decode("#fff5f0"),
			Color.decode("#fee0d2"),
			Color.decode("#fcbba1"),
			Color.decode("#fc9272"),
			Color.decode("#fb6a4a"),
			Color.decode("#ef3b2c"),
			Color.decode("#cb181d"),
			Color.decode("#a50f15"),
			Color.decode("#67000d")
		},
	};
	
	/**
	 * Palettes of distinct colours built from RGB triples rather than hex strings. Unlike the
	 * graded rows they are not sorted by lightness: in the first row, (189,167,100) is followed by
	 * (240,234,55) and then (214,170,49). The first row also holds 20 colours against the 9 of the
	 * first graded row, so at the same cell width it paints a strip more than twice as long. As
	 * with the graded table, a row's position is its only identity.
	 */
	private static final Color[][] valueSchemes = new Color[][] {
		new Color[] {
		    new Color(189, 167, 100),
		    new Color(240, 234, 55),
		    new Color(214, 170, 49),
		    new Color(245, 241, 122),
		    new Color(250, 241, 200),
		    new Color(184, 171, 141),
		    new Color(245, 209, 118),
		    new Color(191, 184, 77),
		    new Color(247, 209, 57),
		    new Color(201, 196, 50),
		    new Color(222, 200, 146),
		    new Color(240, 235, 153),
		    new Color(184, 148, 64),
		    new Color(240, 211, 84),
		    new Color(179, 163, 46),
		    new Color(204, 184, 96),
		    new Color(194, 190, 120),
		    new Color(240, 234, 81),
		    new Color(227, 181, 75),
		    new Color(179, 169, 118)
		},
		new Color[] {
		    new Color(181, 217, 124),
		    new Color(192, 247, 52),
		    new Color(141, 186, 52),
		    new Color(233, 245, 196),
		    new Color(225, 247, 101),
		    new Color(167, 181, 145),
		    new Color(185, 207, 45),
		    new Color(176, 189, 77),
		    new Color(190, 199, 133),
		    new Color(234, 245, 166),
		    new Color(176, 235, 82),
		    new Color(173, 219, 99),
		    new Color(228, 245, 135),
		    new Color(222, 242, 65),
		    new Color(148, 181, 83),
		    new Color(180, 191, 103),
		    new Color(159, 186, 115),
		    new Color(158, 217, 48),
		    new Color(201, 214, 165),
		    new Color(219, 250, 157)
		},
		new Color[] {
		    new Color(227, 141, 145),
		    new Color(201, 222, 126),
		    new Color(217, 126, 208),
		    new Color(214, 174, 124),
		    new Color(224, 150, 189),
		    new Color(227, 211, 141),
		    new Color(207, 149, 126),
		    new Color(204, 114, 165),
		    new Color(209, 227, 157),
		    new Color(217, 174, 150),
		    new Color(219, 200, 151),
		    new Color(224, 160, 157),
		    new Color(227, 221, 132),
		    new Color(204, 116, 132),
		    new Color(214, 137, 158),
		    new Color(214, 141, 204),
		    new Color(227, 127, 159),
		    new Color(212, 131, 121),
		    new Color(222, 190, 126),
		    new Color(222, 124, 127)
		},
		new Color[] {
		    new Color(184, 201, 145),
		    new Color(133, 222, 211),
		    new Color(134, 227, 135),
		    new Color(95, 158, 124),
		    new Color(126, 168, 94),
		    new Color(100, 161, 159),
		    new Color(126, 224, 168),
		    new Color(140, 153, 115),
		    new Color(168, 214, 124),
		    new Color(179, 179, 102),
		    new Color(218, 227, 138),
		    new Color(140, 189, 168),
		    new Color(101, 181, 103),
		    new Color(166, 227, 187),
		    new Color(132, 189, 135),
		    new Color(104, 186, 163),
		    new Color(103, 153, 99),
		    new Color(172, 219, 154),
		    new Color(143, 153, 92),
		    new Color(156, 186, 119)
		},
		new Color[] {
		    new Color(221, 134, 227),
		    new Color(218, 55, 240),
		    new Color(171, 141, 179),
		    new Color(169, 63, 181),
		    new Color(242, 182, 242),
		    new Color(233, 109, 237),
		    new Color(167, 109, 179),
		    new Color(174, 92, 189),
		    new Color(162, 42, 199),
		    new Color(216, 87, 242),
		    new Color(194, 53, 196),
		    new Color(201, 145, 217),
		    new Color(210, 175, 219),
		    new Color(217, 113, 217),
		    new Color(172, 125, 179),
		    new Color(183, 114, 204),
		    new Color(186, 85, 212),
		    new Color(237, 76, 237),
		    new Color(241, 164, 245),
		    new Color(186, 78, 184)
		},
		new Color[] {
		    new Color(149, 117, 199),
		    new Color(122, 52, 235),
		    new Color(207, 188, 245),
		    new Color(119, 72, 194),
		    new Color(159, 121, 247),
		    new Color(174, 89, 240),
		    new Color(208, 148, 247),
		    new Color(174, 143, 201),
		    new Color(138, 48, 199),
		    new Color(95, 52, 194),
		    new Color(160, 92, 209),
		    new Color(131, 101, 199),
		    new Color(139, 91, 235),
		    new Color(170, 59, 245),
		    new Color(188, 126, 242),
		    new Color(136, 64, 230),
		    new Color(198, 158, 240),
		    new Color(179, 157, 201),
		    new Color(125, 65, 204),
		    new Color(100, 49, 212)
		},
		new Color[] {
		    new Color(227, 134, 142),
		    new Color(232, 49, 64),
		    new Color(184, 73, 46),
		    new Color(181, 63, 81),
		    new Color(242, 194, 182),
		    new Color(235, 128, 101),
		    new Color(240, 70, 106),
		    new Color(186, 145, 150),
		    new Color(224, 85, 83),
		    new Color(181, 46, 43),
		    new Color(184, 116, 105),
		    new Color(237, 97, 69),
		    new Color(184, 92, 101),
		    new Color(250, 105, 129),
		    new Color(242, 118, 116),
		    new Color(250, 79, 70),
		    new Color(242, 165, 178),
		    new Color(189, 99, 81),
		    new Color(235, 158, 143),
		    new Color(191, 50, 66)
		},
		new Color[] {
		    new Color(204, 171, 122),
		    new Color(232, 119, 49),
		    new Color(179, 108, 73),
		    new Color(230, 169, 71),
		    new Color(250, 222, 197),
		    new Color(247, 164, 109),
		    new Color(179, 134, 62),
		    new Color(199, 172, 159),
		    new Color(179, 87, 41),
		    new Color(209, 133, 63),
		    new Color(201, 143, 105),
		    new Color(235, 202, 157),
		    new Color(204, 163, 96),
		    new Color(245, 182, 137),
		    new Color(186, 151, 125),
		    new Color(245, 189, 110),
		    new Color(247, 139, 77),
		    new Color(201, 139, 44),
		    new Color(212, 133, 93),
		    new Color(189, 138, 83)
		},
		new Color[] {
		    new Color(252, 187, 200),
		    new Color(184, 252, 179),
		    new Color(182, 232, 252),
		    new Color(189, 182, 252),
		    new Color(252, 239, 197),
		    new Color(189, 252, 226),
		    new Color(252, 189, 250),
		    new Color(202, 211, 252),
		    new Color(227, 252, 189),
		    new Color(248, 215, 252),
		    new Color(252, 208, 184),
		    new Color(223, 252, 215),
		    new Color(252, 215, 218),
		    new Color(252, 182, 218),
		    new Color(210, 252, 242),
		    new Color(252, 248, 184),
		    new Color(213, 197, 252),
		    new Color(252, 234, 212),
		    new Color(212, 233, 252),
		    new Color(252, 202, 223),
		},
		new Color[] {
		    new Color(167, 199, 235),
		    new Color(237, 207, 178),
		    new Color(214, 156, 219),
		    new Color(207, 147, 156),
		    new Color(240, 204, 221),
		    new Color(170, 174, 240),
		    new Color(203, 171, 209),
		    new Color(232, 188, 181),
		    new Color(153, 166, 207),
		    new Color(204, 145, 179),
		    new Color(171, 181, 204),
		    new Color(166, 145, 204),
		    new Color(222, 201, 240),
		    new Color(237, 178, 217),
		    new Color(207, 169, 177),
		    new Color(206, 174, 235),
		    new Color(207, 178, 147),
		    new Color(194, 219, 240),
		    new Color(209, 187, 174),
		    new Color(235, 192, 240)
		},
		new Color[] {
		    new Color(95, 116, 201),
		    new Color(56, 50, 237),
		    new Color(198, 206, 247),
		    new Color(52, 95, 237),
		    new Color(145, 143, 196),
		    new Color(42, 53, 201),
		    new Color(94, 115, 235),
		    new Color(170, 182, 250),
		    new Color(71, 82, 237),
		    new Color(135, 146, 230),
		    new Color(131, 135, 242),
		    new Color(55, 83, 196),
		    new Color(149, 160, 196),
		    new Color(109, 104, 247),
		    new Color(120, 129, 196),
		    new Color(85, 82, 199),
		    new Color(113, 110, 212),
		    new Color(59, 59, 227),
		    new Color(177, 180, 224),
		    new Color(150, 156, 227)
		},
		new Color[] {
		    new Color(163, 155, 129),
		    new Color(227, 219, 191),
		    new Color(214, 179, 165),
		    new Color(194, 185, 149),
		    new Color(161, 138, 130),
		    new Color(184, 168, 156),
		    new Color(219, 211, 167),
		    new Color(227, 204, 193),
		    new Color(207, 195, 176),
		    new Color(227, 198, 172),
		    new Color(186, 155, 143),
		    new Color(181, 174, 150),
		    new Color(214, 199, 165),
		    new Color(168, 149, 131),
		    new Color(201, 178, 169),
		    new Color(181, 163, 143),
		    new Color(222, 206, 180),
		    new Color(201, 179, 157),
		    new Color(227, 193, 177),
		    new Color(199, 184, 169)
		},
		new Color[] {
		    new Color(98, 245, 125),
		    new Color(131, 166, 140),
		    new Color(148, 247, 185),
		    new Color(71, 166, 93),
		    new Color(184, 230, 203),
		    new Color(95, 179, 137),
		    new Color(51, 245, 97),
		    new Color(89, 247, 168),
		    new Color(35, 168, 62),
		    new Color(40, 189, 112),
		    new Color(135, 250, 160),
		    new Color(148, 209, 166),
		    new Color(91, 201, 135),
		    new Color(82, 204, 108),
		    new Color(47, 214, 100),
		    new Color(51, 245, 145),
		    new Color(71, 166, 111),
		    new Color(125, 199, 140),
		    new Color(155, 194, 172),
		    new Color(47, 168, 79)
		},
		new Color[] {
		    new Color(114, 212, 66),
		    new Color(138, 168, 131),
		    new Color(170, 242, 150),
		    new Color(102, 171, 77),
		    new Color(71, 235, 49),
		    new Color(213, 247, 198),
		    new Color(126, 181, 116),
		    new Color(123, 217, 111),
		    new Color(131, 250, 62),
		    new Color(58, 168, 44),
		    new Color(88, 166, 50),
		    new Color(138, 250, 112),
		    new Color(177, 224, 159),
		    new Color(104, 235, 77),
		    new Color(124, 199, 74),
		    new Color(66, 212, 53),
		    new Color(127, 204, 120),
		    new Color(151, 245, 88),
		    new Color(93, 191, 84),
		    new Color(164, 201, 153)
		},
		new Color[] {
		    new Color(242, 75, 164),
		    new Color(227, 182, 212),
		    new Color(207, 118, 184),
		    new Color(230, 50, 200),
		    new Color(250, 102, 223),
		    new Color(250, 167, 228),
		    new Color(209, 44, 157),
		    new Color(204, 84, 164),
		    new Color(214, 144, 178),
		    new Color(245, 130, 222),
		    new Color(232, 118, 173),
		    new Color(204, 43, 121),
		    new Color(247, 69, 188),
		    new Color(240, 105, 197),
		    new Color(204, 65, 181),
		    new Color(247, 173, 211),
		    new Color(245, 142, 212),
		    new Color(237, 142, 188),
		    new Color(207, 91, 147),
		    new Color(209, 75, 173)
		},
		new Color[] {
		    new Color(177, 209, 161),
		    new Color(194, 140, 193),
		    new Color(152, 190, 212),
		    new Color(212, 174, 161),
		    new Color(151, 153, 204),
		    new Color(209, 174, 203),
		    new Color(145, 201, 190),
		    new Color(194, 138, 153),
		    new Color(201, 193, 157),
		    new Color(139, 194, 138),
		    new Color(147, 201, 163),
		    new Color(182, 190, 214),
		    new Color(166, 140, 191),
		    new Color(214, 154, 152),
		    new Color(209, 208, 151),
		    new Color(171, 204, 178),
		    new Color(171, 169, 207),
		    new Color(139, 158, 196),
		    new Color(159, 195, 196),
		    new Color(209, 178, 185)
		},
		new Color[] {
		    new Color(183, 224, 177),
		    new Color(154, 155, 217),
		    new Color(189, 207, 222),
		    new Color(132, 153, 179),
		    new Color(139, 196, 187),
		    new Color(160, 179, 130),
		    new Color(193, 227, 213),
		    new Color(136, 191, 145),
		    new Color(178, 178, 219),
		    new Color(218, 219, 158),
		    new Color(167, 186, 158),
		    new Color(219, 224, 188),
		    new Color(159, 189, 187),
		    new Color(166, 227, 226),
		    new Color(147, 181, 207),
		    new Color(137, 134, 184),
		    new Color(193, 194, 149),
		    new Color(155, 199, 165),
		    new Color(167, 212, 150),
		    new Color(157, 172, 189)
		},
		new Color[] {
		    new Color(77, 201, 181),
		    new Color(186, 238, 245),
		    new Color(114, 166, 165),
		    new Color(35, 153, 166),
		    new Color(111, 234, 247),
		    new Color(49, 232, 232),
		    new Color(63, 242, 206),
		    new Color(131, 247, 224),
		    new Color(89, 187, 194),
		    new Color(139, 217, 202),
		    new Color(149, 198, 204),
		    new Color(95, 176, 160),
		    new Color(94, 242, 227),
		    new Color(47, 204, 173),
		    new Color(41, 179, 179),
		    new Color(62, 218, 230),
		    new Color(182, 242, 229),
		    new Color(102, 212, 210),
		    new Color(71, 159, 166),
		    new Color(55, 173, 154)
		},
		new Color[] {
		    new Color(163, 62, 148),
		    new Color(89, 171, 44),
		    new Color(43, 123, 140),
		    new Color(168, 82, 42),
		    new Color(37, 39, 168),
		    new Color(41, 67, 133),
		    new Color(140, 130, 34),
		    new Color(47, 168, 124),
		    new Color(133, 33, 53),
		    new Color(130, 105, 60),
		    new Color(117, 158, 76),
		    new Color(114, 36, 156),
		    new Color(105, 74, 158),
		    new Color(42, 130, 49),
		    new Color(156, 73, 106),
		    new Color(163, 41, 39),
		    new Color(38, 173, 173),
		    new Color(60, 107, 163),
		    new Color(153, 76, 72),
		    new Color(145, 99, 31)
		},
		new Color[] {
		    new Color(67, 191, 162),
		    new Color(148, 36, 158),
		    new Color(168, 80, 35),
		    new Color(146, 194, 43),
		    new Color(61, 95, 156),
		    new Color(173, 54, 94),
		    new Color(191, 151, 40),
		    new Color(46, 191, 63),
		    new Color(46, 44, 199),
		    new Color(72, 167, 199),
		    new Color(171, 38, 42),
		    new Color(86, 54, 156),
		    new Color(47, 161, 88),
		    new Color(153, 43, 118),
		    new Color(159, 168, 61),
		    new Color(114, 171, 65),
		    new Color(53, 82, 189),
		    new Color(191, 128, 65),
		    new Color(103, 201, 42),
		    new Color(46, 110, 153)
		},
		new Color[] {
		    new Color(66, 63, 69),
		    new Color(242, 235, 250),
		    new Color(142, 138, 145),
		    new Color(190, 181, 199),
		    new Color(102, 99, 105),
		    new Color(124, 118, 130),
		    new Color(216, 204, 227),
		    new Color(164, 154, 173),
		    new Color(83, 79, 87),
		    new Color(171, 165, 176),
		    new Color(216, 211, 222),
		    new Color(113, 109, 117),
		    new Color(232, 218, 245),
		    new Color(192, 187, 196),
		    new Color(92, 89, 94),
		    new Color(157, 152, 163),
		    new Color(147, 138, 156),
		    new Color(177, 168, 186),
		    new Color(75, 71, 79),
		    new Color(231, 225, 237)
		},
		new Color[] {
		    new Color(105, 189, 214),
		    new Color(38, 110, 173),
		    new Color(198, 224, 247),
		    new Color(71, 175, 245),
		    new Color(133, 153, 168),
		    new Color(55, 136, 166),
		    new Color(143, 196, 242),
		    new Color(78, 140, 191),
		    new Color(46, 174, 209),
		    new Color(130, 226, 245),
		    new Color(154, 208, 219),
		    new Color(62, 158, 247),
		    new Color(120, 161, 196),
		    new Color(105, 199, 250),
		    new Color(104, 155, 166),
		    new Color(129, 179, 199),
		    new Color(41, 145, 166),
		    new Color(95, 136, 173),
		    new Color(60, 201, 240),
		    new Color(86, 167, 204)
		},
		new Color[] {
		    new Color(138, 58, 132),
		    new Color(138, 194, 70),
		    new Color(93, 209, 245),
		    new Color(242, 115, 90),
		    new Color(79, 128, 90),
		    new Color(54, 86, 128),
		    new Color(122, 133, 250),
		    new Color(130, 90, 85),
		    new Color(230, 192, 129),
		    new Color(245, 157, 198),
		    new Color(117, 250, 170),
		    new Color(90, 250, 103),
		    new Color(58, 53, 140),
		    new Color(184, 64, 98),
		    new Color(239, 92, 250),
		    new Color(128, 138, 56),
		    new Color(141, 242, 212),
		    new Color(213, 150, 250),
		    new Color(129, 175, 235),
		    new Color(92, 90, 242)
		}
	};
	
	/**
	 * Number of rows in the value table. The valid indexes for getValueScheme, and for an icon
	 * built with VALUE_SCHEME, run from 0 to this count minus one.
	 */
	public static int valueSchemeSize() {
		return valueSchemes.length;
	}
	
	/**
	 * Returns the stored array itself, not a copy. Writing into it therefore changes what every
	 * value-scheme icon with this index paints from then on. An index outside 0 to
	 * valueSchemeSize() minus one throws ArrayIndexOutOfBoundsException.
	 */
	public static Color[] getValueScheme(int idx) {
		return valueSchemes[idx];
	}
	
	/**
	 * Number of rows in the graded table. It bounds the indexes accepted by getRangeScheme and by
	 * any icon whose type is not VALUE_SCHEME.
	 */
	public static int rangeSchemeSize() {
		return rangeSchemes.length;
	}
	
	/**
	 * Same sharing and bounds rules as getValueScheme, applied to the graded table: the caller
	 * gets the live row array.
	 */
	public static Color[] getRangeScheme(int idx) {
		return rangeSchemes[idx];
	}

	/**
	 * Width reported to Swing. The 10 is only returned before the first paint; after that this
	 * holds the component's width as copied in paintIcon.
	 */
	private int width =  10;
	/**
	 * Height reported to Swing, and also the height of every filled cell, since paintIcon copies
	 * the component height here before drawing.
	 */
	private int height = 24;
	/**
	 * Row index into whichever table the type selects. Nothing checks it here, so a bad index
	 * fails only when paintIcon or a caller reads the row.
	 */
	private int schemeIndex = 0;
	
	/**
	 * Default pixel width of one colour cell. The only constructor overwrites celWidth with its
	 * own argument.
	 */
	private final static int CELL_WIDTH = 14;

	/**
	 * paintIcon tests only for VALUE_SCHEME. Any other type value, RANGE_SCHEME included, paints
	 * from the graded table.
	 */
	public final static int RANGE_SCHEME = 101;
	public final static int VALUE_SCHEME = 102;

	/**
	 * Defaults to the graded table. The constructor replaces this default with whatever value it
	 * is given.
	 */
	private int type = RANGE_SCHEME;
	/**
	 * Horizontal pixels per colour cell. A strip is this width times the row length, so a value
	 * row and a graded row with the same width differ in total length.
	 */
	private int celWidth = CELL_WIDTH; 
	
	/**
	 * Stores the three settings as given, without checking them. An index that is valid for one
	 * table but not the other, or an unknown type, is only caught, or silently treated as graded,
	 * when paintIcon runs.
	 */
	public ColorThemeIcon(int idx, int type, int w) {
		schemeIndex = idx;
		this.type   = type;
		this.celWidth = w;
	}
	
	/**
	 * Returns the last component height seen by paintIcon, or 24 before any paint. It is never
	 * derived from the palette itself.
	 */
	@Override
	public int getIconHeight() {
		return height;
	}

	/**
	 * Returns the last component width, or 10 before any paint. It is not computed as cell width
	 * times colour count, so a strip longer than the component is not reflected in this value.
	 */
	@Override
	public int getIconWidth() {
		return width;
	}
	
	/**
	 * Returns the type exactly as passed to the constructor, which may be neither RANGE_SCHEME nor
	 * VALUE_SCHEME.
	 */
	public int getSchemeType() {
		return type;
	}

	/**
	 * The x and y offsets are ignored: cells are always placed from pixel (1, 1) of the given
	 * Graphics, whatever position the caller asks for.
	 */
	@Override
	public void paintIcon(Component c, Graphics g, int x, int y) {
		// Copies the component's current size into the reported icon size, so the next
		// getIconWidth or getIconHeight call returns it. The component must not be null, because
		// it is dereferenced here before anything is drawn.
		this.width  = c.getWidth();
		this.height = c.getHeight();
		// Drawing goes to a copy of the caller's Graphics, so the setColor calls below leave the
		// caller's current colour unchanged.
		Graphics2D g2 = (Graphics2D)g.create();
		// Picks the table. Only an exact match with VALUE_SCHEME takes this branch; every other
		// type falls through to the graded table.
		if (type == VALUE_SCHEME) {
			// The cell count comes from the row's own length, so a value row and a graded row
			// paint strips of different lengths at the same cell width.
			int num = valueSchemes[schemeIndex].length;
			int w = celWidth;
			for (int i = 0; i < num; i++) {
				g2.setColor(valueSchemes[schemeIndex][i]);
				// Cell i starts at x = w*i + 1, with its top at y 1 and a height equal to the
				// component height. With w of 14 and a 20-colour row, the cells start at x 1, 15,
				// 29 and so on up to 267, and the last cell ends at x 281, exclusive.
				g2.fillRect(w*i+1,1,w,height);
			}
		}
		else {
			// Graded path, used for RANGE_SCHEME and any other type that is not VALUE_SCHEME.
			int num = rangeSchemes[schemeIndex].length;
			int w = celWidth;
			for (int i = 0; i < num; i++) {
				g2.setColor(rangeSchemes[schemeIndex][i]);
				// Same geometry as the value branch. With w of 14 and the nine colours of the
				// first graded row, cell 8 starts at x 113 and the strip ends at x 127, exclusive.
				// Each cell gets one colour, lightest on the left.
				g2.fillRect(w*i+1,1,w,height);
			}
		}
		// Called on the copy made from the caller's Graphics, after all cells are drawn. Any drawing
		// added to this method has to come before this line.
		g2.dispose();
	}
}
