/*
 * Holds one player's game state: resource and development-card counts, settlements, cities,
 * harbour corners and roads, plus cached strings for display. addSettlement and addCity keep the
 * harbour list and the per-resource yields in step with the buildings. computeResourceWeights
 * combines those yields, the harbours and the board rates into the weights that scoreSites and
 * maxWeightIndex use. Subclasses supply the turn callbacks. save and load share one byte layout,
 * and load rebuilds buildings through addSettlement and addCity so the derived lists are
 * recomputed rather than read.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Abstract unit holding resources, dev cards, items, roads and save/load support.
 */
public abstract class Unit
{
    private int unitId;
    private String unitName;
    private int portrait;
    private int kind;
    /**
     * Counts per resource index 0 to 4; getResources returns this array itself, so edits through
     * it change the unit.
     */
    protected final int[] resources;
    /**
     * Counts as of the last text conversion; getResourceTexts rebuilds the string only for an
     * index whose count differs from this.
     */
    private int[] lastResources;
    private String[] resourceTexts;
    private int lastResourceSum;
    private String sumText;
    private Vector logLines;
    public int phraseIndex;

    /**
     * Development-card counts by index; index 4 is the one that raises knightsPlayed when used.
     */
    protected final int[] devCards;
    private int knightsPlayed;
    /**
     * Cleared by useDevCard and set again by refresh, so at most one card is played between
     * refresh calls.
     */
    private boolean mayPlayCard;
    protected final Vector settlements;
    private Vector cities;
    /**
     * Corners of settlements or cities whose getPort() is not -1, each held once.
     */
    private Vector harbours;
    private Vector roads;
    private Intersection selectedVertex;
    private Card selectedCell;
    private ScreenSlot selectedRoad;
    public Vector plannedSites;
    protected Vector longestRoads;
    protected Vector roadEnds;
    protected Vector roadPaths;
    /**
     * True only if the last findRoadLink call found a link; the linked-path fields keep older
     * values otherwise, so check this first.
     */
    private boolean hasRoadLink;
    protected PathSet firstLinkedPath;
    protected PathSet secondLinkedPath;
    private PathSet linkPath;
    private int linkedLength;
    private int[] yieldWeights;
    private int[] defaultWeights;
    /**
     * Per resource: 36 is neutral, 72 marks an owned port of that type, 48 applies when a generic
     * port is owned.
     */
    private int[] harbourBonus;
    private int[] resourceWeights;
    private int[] yields;

    /**
     * -10 means no device; save and load write a device name only for another value.
     */
    private int deviceSlot;
    private String deviceName;

    public abstract void onSetupTurn();

    public abstract void onMainPhase();

    public abstract void onTurnStart();

    public abstract void onDiscard(int count);

    public abstract void onMoveRobber();

    public abstract void onFreeCard();

    public abstract void onTradeOffer(Offer event);

    public abstract void onTradeAnswers();

    public Unit(String name, int kind, int portrait)
    {
        this.unitId = -1;
        this.resources = new int[5];
        this.lastResources = new int[] { 0, 0, 0, 0, 0 };
        this.resourceTexts = new String[] { "0", "0", "0", "0", "0" };
        this.lastResourceSum = 0;
        this.sumText = "0";
        this.logLines = new Vector(20);
        this.phraseIndex = -1;
        this.devCards = new int[5];
        this.knightsPlayed = 0;
        this.mayPlayCard = true;
        this.settlements = new Vector(5);
        this.cities = new Vector(4);
        this.harbours = new Vector(9);
        this.roads = new Vector(15);
        this.yieldWeights = new int[5];
        this.defaultWeights = new int[5];
        this.harbourBonus = new int[5];
        this.resourceWeights = new int[5];
        this.yields = new int[5];
        this.plannedSites = new Vector();
        this.deviceSlot = -10;
        this.unitName = name;
        this.kind = kind;
        this.portrait = portrait;
        this.longestRoads = new Vector();
        this.roadEnds = new Vector();
    }

    public final void refresh()
    {
        this.mayPlayCard = true;
        SceneController.checkVictory(this);
    }

    public final void addLog(String line)
    {
        if (this.logLines != null) {
            this.logLines.addElement(line);
        }
    }

    public boolean isHuman()
    {
        return false;
    }

    public String toString()
    {
        return new StringBuffer().append("Name: \"").append(this.unitName)
                                 .append("\" ID: ").append(this.unitId).append(" Type: ")
                                 .append(this.portrait).toString();
    }

    public final int getId()
    {
        return this.unitId;
    }

    public final void setId(int id)
    {
        this.unitId = id;
    }

    public final String getName()
    {
        return this.unitName;
    }

    public final void setName(String name)
    {
        this.unitName = name;
    }

    public final int getPortrait()
    {
        return this.portrait;
    }

    public final void setPortrait(int portrait)
    {
        this.portrait = portrait;
    }

    public final int[] getResources()
    {
        return this.resources;
    }

    public final String[] getResourceTexts()
    {
        for (int i = 0; i < 5; i++) {
            // Converting only on change means repeated calls with unchanged counts hand back the
            // same String objects in the shared array.
            if (this.resources[i] != this.lastResources[i]) {
                this.resourceTexts[i] = String.valueOf(this.resources[i]);
                this.lastResources[i] = this.resources[i];
            }
        }

        return this.resourceTexts;
    }

    public final Vector getSettlements()
    {
        return this.settlements;
    }

    public final void addSettlement(Intersection item)
    {
        item.setOwner(this);
        this.settlements.addElement(item);

        // Harbour corners are recorded as they are built, so hasHarbour and getTradeRates only
        // scan this list.
        if (item.getPort() != -1) {
            this.harbours.addElement(item);
        }

        computeYields();
    }

    public final Vector getCities()
    {
        return this.cities;
    }

    public final void addCity(Intersection item)
    {
        // Upgrading moves the corner from settlements to cities, so computeYields counts it only
        // as a city and not a second time as a settlement.
        if (this.settlements.contains(item)) {
            this.settlements.removeElement(item);
        }

        this.cities.addElement(item);
        item.setCity();
        item.setOwner(this);

        // The contains check prevents a duplicate, since the settlement on this corner may already
        // have added it.
        if ((item.getPort() != -1) && !this.harbours.contains(item)) {
            this.harbours.addElement(item);
        }

        computeYields();
    }


    public final boolean hasHarbour(int type)
    {
        for (int i = 0; i < this.harbours.size(); i++) {
            Intersection item = (Intersection) this.harbours.elementAt(i);

            if (item.getPort() == type) {
                return true;
            }
        }

        return false;
    }

    public final int[] getTradeRates()
    {
        int[] limits = new int[5];
        int defaultLimit = 4;

        // Port type 5 acts as the generic port: every resource trades at 3 instead of 4.
        if (hasHarbour(5)) {
            defaultLimit = 3;
        }

        for (int i = 0; i < limits.length; i++) {
            limits[i] = defaultLimit;
        }

        for (int i = 0; i < this.harbours.size(); i++) {
            Intersection item = (Intersection) this.harbours.elementAt(i);

            // Ports 0 to 4 set their own resource to 2 whatever the default; e.g. harbours of
            // types 5 and 2 give [3, 3, 2, 3, 3].
            if ((item.getPort() >= 0) && (item.getPort() < 5)) {
                limits[item.getPort()] = 2;
            }
        }

        return limits;
    }

    public final Vector getRoads()
    {
        return this.roads;
    }

    public final void addRoad(ScreenSlot road)
    {
        road.setOwner(this);
        this.roads.addElement(road);
    }

    public final Vector getSettlementSites()
    {
        Vector uniqItems = new Vector();
        Intersection item = null;
        ScreenSlot road = null;

        for (int h = 0; h < this.roads.size(); h++) {
            road = (ScreenSlot) this.roads.elementAt(h);

            for (int i = 0; i < 2; i++) {
                item = road.getEnd(i);

                // A corner shared by two roads is listed once; corners that fail canSettle are
                // left out.
                if (item.canSettle() && (!uniqItems.contains(item))) {
                    uniqItems.addElement(item);
                }
            }
        }

        return uniqItems;
    }

    public final int getResource(int index)
    {
        return this.resources[index];
    }

    public final void resetResource(int index, int unused)
    {
        // The count becomes zero whatever the second argument is.
        this.resources[index] = 0;
    }

    public final void addResources(int[] amounts)
    {
        for (int i = 0; i < this.resources.length; i++) {
            this.resources[i] += amounts[i];
        }
    }

    public final void addResource(int index, int amount)
    {
        this.resources[index] += amount;
    }

    /**
     * Counts are not clamped at zero; hasResources is the matching test to run with the same cost
     * array first.
     */
    public final void subtractResources(int[] amounts)
    {
        for (int i = 0; i < this.resources.length; i++) {
            this.resources[i] -= amounts[i];
        }
    }

    /**
     * cost needs at least five entries; the result is true only when every count covers its cost.
     */
    public final boolean hasResources(int[] cost)
    {
        for (int i = 0; i < this.resources.length; i++) {
            if (this.resources[i] < cost[i]) {
                return false;
            }
        }

        return true;
    }

    public final int totalResources()
    {
        return ArrayUtil.sum(this.resources);
    }

    public final String resourceSumText()
    {
        int val = 0;

        // The sum is recomputed on each call, but a new String is made only when it changed.
        if ((val = ArrayUtil.sum(this.resources)) != this.lastResourceSum) {
            this.sumText = String.valueOf(val);
            this.lastResourceSum = val;
        }

        return this.sumText;
    }

    public final void setSelectedVertex(Intersection vertex)
    {
        this.selectedVertex = vertex;
    }

    public final Intersection getSelectedVertex()
    {
        return this.selectedVertex;
    }

    public final void setSelectedCell(Card cell)
    {
        this.selectedCell = cell;
    }

    public final void addDevCard(int index)
    {
        this.devCards[index]++;
    }

    public final void useDevCard(int index)
    {
        if (index == 4) {
            this.knightsPlayed++;
        }

        this.devCards[index]--;
        this.mayPlayCard = false;
    }

    public final boolean hasDevCard(int index)
    {
        if (this.devCards[index] > 0) {
            return true;
        }

        return false;
    }

    public final boolean canPlayCard()
    {
        // False when a card was already played since the last refresh or when the unit holds no
        // development cards.
        if (!this.mayPlayCard || (ArrayUtil.sum(this.devCards) <= 0)) {
            return false;
        }

        return true;
    }

    public final int totalDevCards()
    {
        return ArrayUtil.sum(this.devCards);
    }

    public final int getKnightsPlayed()
    {
        return this.knightsPlayed;
    }

    public final int[] getDevCards()
    {
        return this.devCards;
    }

    public final int[] getResourceWeights()
    {
        return this.resourceWeights;
    }

    public final int[] getYields()
    {
        return this.yields;
    }

    public final int getYield(int index)
    {
        return this.yields[index];
    }

    public final int totalYield()
    {
        return ArrayUtil.sum(this.yields);
    }

    public int[] computeDefaults()
    {
        // Every resource starts at 36, the neutral factor in computeResourceWeights.
        for (int i = 0; i < this.defaultWeights.length; i++) {
            this.defaultWeights[i] = 36;
        }

        // Before turn round 6, indices 0 and 4 get 54, so they weigh 1.5 times as much.
        if (SceneController.getGame().getTurnRound() < 6) {
            this.defaultWeights[0] += 18;
            this.defaultWeights[4] += 18;
        }

        return this.defaultWeights;
    }

    public final int[] computeResourceWeights()
    {
        // Yields are recomputed so the weights follow the current buildings.
        computeYields();

        for (int i = 0; i < this.yieldWeights.length; i++) {
            // Adding 1 keeps a zero yield from causing division by zero below.
            this.yieldWeights[i] = (1 + this.yields[i]);
        }

        int minSlot = this.yieldWeights[0];

        for (int i = 1; i < this.yieldWeights.length; i++) {
            if (minSlot > this.yieldWeights[i]) {
                minSlot = this.yieldWeights[i];
            }
        }

        for (int i = 0; i < this.yieldWeights.length; i++) {
            // The scarcest resource gets 36 and the others scale down in proportion; e.g. yields
            // [0, 3, 5, 1, 2] give [1, 4, 6, 2, 3] and then [36, 9, 6, 18, 12].
            this.yieldWeights[i] = ((minSlot * 36) / this.yieldWeights[i]);
        }

        int[] defaults = computeDefaults();
        boolean hasbonus = false;

        for (int i = 0; i < this.harbourBonus.length; i++) {
            this.harbourBonus[i] = 36;
        }

        for (int i = 0; i < this.settlements.size(); i++) {
            Intersection item = (Intersection) this.settlements.elementAt(i);

            // A port type 0 to 4 doubles its resource's bonus to 72; any higher type only marks
            // that a generic port is owned.
            if (item.getPort() > -1) {
                if (item.getPort() < 5) {
                    this.harbourBonus[item.getPort()] = 72;
                } else {
                    hasbonus = true;
                }
            }
        }

        for (int i = 0; i < this.cities.size(); i++) {
            Intersection item = (Intersection) this.cities.elementAt(i);

            if (item.getPort() >= 0) {
                if (item.getPort() < 5) {
                    this.harbourBonus[item.getPort()] = 72;
                } else {
                    hasbonus = true;
                }
            }
        }

        // With a generic port, resources without their own port rise from 36 to 48, while entries
        // of 72 stay.
        if (hasbonus) {
            for (int i = 0; i < this.harbourBonus.length; i++) {
                if (this.harbourBonus[i] == 36) {
                    this.harbourBonus[i] = 48;
                }
            }
        }

        for (int i = 0; i < 5; i++) {
            // Each factor is scaled around 36 and 46656 is 36 cubed, so neutral factors leave the
            // board rate unchanged: rate 4 with factors of 36 gives 4, and with a bonus of 72
            // gives 8.
            this.resourceWeights[i] = (((SceneController.getGame().getBoard().getRate(i) *
                this.yieldWeights[i]) * defaults[i]) * this.harbourBonus[i]) / 46656;
        }

        return this.resourceWeights;
    }

    public final void scoreSites(Vector items, boolean placing)
    {
        Intersection item = null;

        // Weights are refreshed once before the loop; this unit and the placing flag go to every
        // computeScore call.
        computeResourceWeights();

        for (int i = 0; i < items.size(); i++) {
            item = (Intersection) items.elementAt(i);
            item.computeScore(this, placing);
        }
    }

    public final int[] computeYields()
    {
        Intersection item = null;
        Card cell = null;

        for (int i = 0; i < this.yields.length; i++) {
            this.yields[i] = 0;
        }

        for (int i = 0; i < this.settlements.size(); i++) {
            item = (Intersection) this.settlements.elementAt(i);

            // A corner touches up to three hexes; null entries and negative types add nothing.
            for (int j = 0; j < 3; j++) {
                cell = item.getHex(j);

                if ((cell != null) && (cell.type >= 0)) {
                    // Each adjacent hex adds the diceSumWeights entry for its number to that hex's
                    // resource.
                    this.yields[cell.type] += GameState.diceSumWeights[cell.getNumber()];
                }
            }
        }

        for (int i = 0; i < this.cities.size(); i++) {
            item = (Intersection) this.cities.elementAt(i);

            for (int j = 0; j < 3; j++) {
                cell = item.getHex(j);

                if ((cell != null) && (cell.type >= 0)) {
                    // A city adds twice what a settlement on the same corner would.
                    this.yields[cell.type] += (2 * GameState.diceSumWeights[cell.getNumber()]);
                }
            }
        }

        return this.yields;
    }

    protected final int maxWeightIndex()
    {
        int maxIndex = 0;

        for (int i = 1; i < 5; i++) {
            // Strict comparison keeps the lowest index on ties.
            if (this.resourceWeights[i] > this.resourceWeights[maxIndex]) {
                maxIndex = i;
            }
        }

        return maxIndex;
    }

    public final ScreenSlot getSelectedRoad()
    {
        return this.selectedRoad;
    }

    public final void setSelectedRoad(ScreenSlot road)
    {
        this.selectedRoad = road;
    }

    public final Vector getLog()
    {
        return this.logLines;
    }

    public final void clearLog()
    {
        this.logLines.removeAllElements();
    }

    public final int getKind()
    {
        return this.kind;
    }

    public final void save(DataOutputStream stream)
        throws IOException
    {
        // Every number is written as one byte, so values outside -128 to 127 do not survive a
        // round trip; readByte in load restores negatives such as -10.
        stream.writeByte(this.unitId);

        stream.writeByte(this.portrait);
        stream.writeUTF(this.unitName);
        stream.writeByte(this.kind);
        stream.writeByte(this.deviceSlot);

        if (this.deviceSlot != -10) {
            stream.writeUTF(SceneController.connection.getPeerAddresses()[this.deviceSlot]);
        }

        // Only kind 1 writes its three AI settings, and load reads them back for that kind alone.
        if (this.kind == 1) {
            AiPlayer ai = (AiPlayer) this;
            stream.writeByte(ai.expansion);
            stream.writeByte(ai.aggression);
            stream.writeByte(ai.level);
        }

        for (int i = 0; i < this.resources.length; i++) {
            stream.writeByte(this.resources[i]);
        }

        for (int i = 0; i < this.devCards.length; i++) {
            stream.writeByte(this.devCards[i]);
        }

        stream.writeByte(this.knightsPlayed);
        stream.writeBoolean(this.mayPlayCard);
        writeItems(this.settlements, stream);
        writeItems(this.cities, stream);
        stream.writeByte(this.roads.size());

        // Each road is stored as its two end corners, each as column, row and corner.
        for (int i = 0; i < this.roads.size(); i++) {
            ScreenSlot road = (ScreenSlot) this.roads.elementAt(i);

            for (int j = 0; j < 2; j++) {
                Intersection item = road.getEnd(j);
                stream.writeByte(item.getCol());
                stream.writeByte(item.getRow());
                stream.writeByte(item.getCorner());
            }
        }

        // selectedVertex and selectedCell must be set before saving; they close the record, vertex
        // first, then cell column and row.
        stream.writeByte(this.selectedVertex.getCol());
        stream.writeByte(this.selectedVertex.getRow());
        stream.writeByte(this.selectedVertex.getCorner());
        stream.writeByte(this.selectedCell.col);
        stream.writeByte(this.selectedCell.row);
    }

    private static void writeItems(Vector items, DataOutputStream stream)
        throws IOException
    {
        stream.writeByte(items.size());

        for (int i = 0; i < items.size(); i++) {
            Intersection item = (Intersection) items.elementAt(i);
            item.write(stream);
        }
    }

    public static Unit load(DataInputStream stream, HexBoard board)
        throws IOException
    {
        int id = stream.readByte();
        int portrait = stream.readByte();
        String name = stream.readUTF();
        int kind = stream.readByte();
        int deviceSlot = stream.readByte();
        String deviceName = null;

        if (deviceSlot != -10) {
            deviceName = stream.readUTF();
        }

        Unit unit = null;

        // kind must be 0, 1 or 2 unless a client connection replaces the unit below; any other
        // kind leaves unit null.
        if (kind == 0) {
            unit = new GameMenuScreen(name, portrait);
        } else if (kind == 2) {
            unit = new NullScene(name);
        } else if (kind == 1) {
            int homeRank = stream.readByte();
            int awayRank = stream.readByte();
            int level = stream.readByte();
            unit = new AiPlayer(name, homeRank, awayRank, level, portrait);
        }

        // On the client side of a connection each unit is rebuilt as GameMenuScreen for this
        // device's slot and as NullScene otherwise; the AI bytes were already read, so the stream
        // stays aligned.
        if ((SceneController.connection != null) &&
                !SceneController.connection.isServerSide()) {
            int localSlot = SceneController.connection.getLocalSlot();

            if (localSlot == deviceSlot) {
                unit = new GameMenuScreen(name, portrait);
            } else {
                unit = new NullScene(name);
            }
        }

        unit.deviceName = deviceName;
        unit.unitId = id;
        unit.portrait = portrait;

        for (int i = 0; i < unit.resources.length; i++) {
            unit.resources[i] = stream.readByte();
        }

        for (int i = 0; i < unit.devCards.length; i++) {
            unit.devCards[i] = stream.readByte();
        }

        unit.knightsPlayed = stream.readByte();
        unit.mayPlayCard = stream.readBoolean();
        // Buildings go through addSettlement and addCity, so owners, harbours and yields are
        // rebuilt rather than read.
        loadItems(unit, board, stream, 0);
        loadItems(unit, board, stream, 1);

        int roadCount = stream.readByte();

        for (int i = 0; i < roadCount; i++) {
            int col = stream.readByte();
            int row = stream.readByte();
            int corner = stream.readByte();
            Intersection item = board.cellAt(col, row).getVertex(corner);
            int col2 = stream.readByte();
            int row2 = stream.readByte();
            int corner2 = stream.readByte();
            // roadTo finds the road between the two saved corners, and addRoad sets its owner.
            unit.addRoad(item.roadTo(board.cellAt(col2, row2).getVertex(corner2)));
        }

        int defaultCol = stream.readByte();
        int defaultRow = stream.readByte();
        int defaultCorner = stream.readByte();
        unit.selectedVertex = board.cellAt(defaultCol, defaultRow).getVertex(defaultCorner);
        // Arguments are evaluated left to right, so the column is read before the row, matching
        // save.
        unit.selectedCell = board.cellAt(stream.readByte(), stream.readByte());

        unit.deviceSlot = deviceSlot;
        unit.deviceName = deviceName;

        return unit;
    }

    private static void loadItems(Unit unit, HexBoard board, DataInputStream stream, int type)
        throws IOException
    {
        int count = stream.readByte();

        for (int i = 0; i < count; i++) {
            Intersection item = board.readVertex(stream);

            // type 0 loads settlements and type 1 loads cities.
            if (type == 0) {
                unit.addSettlement(item);
            } else if (type == 1) {
                unit.addCity(item);
            }
        }
    }

    public final void setDeviceSlot(int value)
    {
        this.deviceSlot = value;
    }

    public final int getDeviceSlot()
    {
        return this.deviceSlot;
    }

    public final String getDeviceName()
    {
        return this.deviceName;
    }

    public final int getLongestRoadLength()
    {
        if (this.longestRoads.isEmpty()) {
            return 0;
        }

        // The size of the first stored path is taken as the length.
        return ((PathSet) this.longestRoads.elementAt(0)).size();
    }

    public final Vector getLongestRoads()
    {
        return this.longestRoads;
    }


    public final void findRoadLink(HexBoard board, Vector input)
    {
        this.roadPaths = input;
        int pathCount = this.roadPaths.size();
        int first = this.getLongestRoadLength();
        // A link must be shorter than 4 steps, and each accepted link lowers this bound, so later
        // pairs need a strictly shorter link.
        int bestPathLength = 4;
        PathSet p1 = null;
        PathSet p2 = null;
        this.hasRoadLink = false;

        if (pathCount > 1) {
            for (int p1TargetId = 0; p1TargetId < pathCount;
                    p1TargetId++) {
                p1 = (PathSet) this.roadPaths.elementAt(p1TargetId);

                // Only open paths of at least three are paired, and each pair is visited once
                // since p2 starts after p1.
                if ((p1.size() > 2) && (!p1.isClosed())) {
                    for (int p2TargetId = p1TargetId + 1;
                            p2TargetId < pathCount; p2TargetId++) {
                        p2 = (PathSet) this.roadPaths.elementAt(p2TargetId);

                        if ((p2.size() < 3) || p2.isClosed()) {
                            continue;
                        }

                        // Paths sharing an edge are skipped; for the rest, all four endpoint
                        // pairings are searched and the shortest found is kept, so each path's
                        // endpoints must hold two entries.
                        if (!p2.sharesEdgeWith(p1)) {
                            Vector aPath1 = board.findPathFor((Intersection) p1.getEndpoints()
                                                                           .elementAt(0),
                                    (Intersection) p2.getEndpoints().elementAt(0), this);
                            Vector aPath2 = board.findPathFor((Intersection) p1.getEndpoints()
                                                                           .elementAt(0),
                                    (Intersection) p2.getEndpoints().elementAt(1), this);
                            Vector aPath3 = board.findPathFor((Intersection) p1.getEndpoints()
                                                                           .elementAt(1),
                                    (Intersection) p2.getEndpoints().elementAt(0), this);
                            Vector aPath4 = board.findPathFor((Intersection) p1.getEndpoints()
                                                                           .elementAt(1),
                                    (Intersection) p2.getEndpoints().elementAt(1), this);
                            Vector shortestLink = null;
                            // 999 marks that no path has been found yet.
                            int pathLength = 999;

                            if ((aPath1 != null) && (aPath1.size() < 999)) {
                                pathLength = aPath1.size();
                                shortestLink = aPath1;
                            }

                            if ((aPath2 != null) && (aPath2.size() < pathLength)) {
                                pathLength = aPath2.size();
                                shortestLink = aPath2;
                            }

                            if ((aPath3 != null) &&
                                    (aPath3.size() < pathLength)) {
                                pathLength = aPath3.size();
                                shortestLink = aPath3;
                            }

                            if ((aPath4 != null) &&
                                    (aPath4.size() < pathLength)) {
                                pathLength = aPath4.size();
                                shortestLink = aPath4;
                            }

                            // E.g. longest road 5, p1 of 4, p2 of 3 and a link of 2: 2+4+3=9 beats
                            // 5 and 2 is below 4, so the pair is recorded with linkedLength 9 and
                            // the bound drops to 2.
                            if ((pathLength != 999) &&
                                    ((pathLength + p1.size() + p2.size()) > first) &&
                                    (pathLength < bestPathLength)) {
                                this.hasRoadLink = true;
                                this.firstLinkedPath = p1;
                                this.secondLinkedPath = p2;
                                this.linkPath = new PathSet(shortestLink);
                                bestPathLength = pathLength;
                                this.linkedLength = ((pathLength + p1.size()) + p2.size());
                            }
                        }
                    }
                }
            }
        }
    }

    public final void setLongestRoads(Vector input)
    {
        this.longestRoads = input;
        // Rebuilt from scratch on each call, so ends of earlier longest roads do not linger.
        this.roadEnds = new Vector();

        for (int i = 0; i < this.longestRoads.size(); i++) {
            PathSet pathSet = (PathSet) this.longestRoads.elementAt(i);
            Vector nodes = pathSet.getEndpoints();

            for (int n = 0; n < nodes.size(); n++) {
                Intersection vertex = (Intersection) nodes.elementAt(n);

                // Endpoints holding another unit's building are dropped; free corners and this
                // unit's own buildings are kept once each.
                if ((!vertex.hasBuilding()) ||
                        (vertex.getOwner() == this)) {
                    if (!this.roadEnds.contains(vertex)) {
                        this.roadEnds.addElement(vertex);
                    }
                }
            }
        }
    }

    public final boolean hasRoadLink()
    {
        return this.hasRoadLink;
    }

    public final PathSet getLinkPath()
    {
        return this.linkPath;
    }

    public final int getLinkedLength()
    {
        return this.linkedLength;
    }
}
