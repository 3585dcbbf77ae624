import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * A 7 by 7 grid of cards laid out by layoutMask. Water is null, border cards have type -2,
 * resource tiles 0 to 4 and the desert -1. Harbours sit on border cards.
 */
public final class HexBoard {

  /**
   * We number the sides of a tile like so:
   * 0
   * 5  1
   * 4  2
   * 3
   */

  /**
   * The sequence of digits for every game.
   * Filled in order around tiles with 7's omitted.
   */
  private final static int[] numberTokens = new int[] {5,2,6,3,8,10,9,12,11,4,8,10,9,4,5,6,3,11};

  /**
   * Resource sequence, used for board-generation
   */
  public final static int[] sequence = new int[] {0,1,2,3,4,5};

  //Information about the layout of each of the board's "self" tiles for easy access:
  /**
   * 0 = water, 1 = border, 2 = self
   */
  private final static int[][] layoutMask = new int[][] {
    {0,0,0,1,0,0,0},
    {0,1,1,2,1,1,0},
    {1,2,2,2,2,2,1},
    {1,2,2,2,2,2,1},
    {1,2,2,2,2,2,1},
    {1,1,2,2,2,1,1},
    {0,0,1,1,1,0,0}
  };

  /**
   * The card types of the default board.
   */
  private final static int[][] defaultTypes = new int[][] {
    {-2,-2,-2,-2,-2,-2,-2},
    {-2,-2,-2,2,-2,-2,-2},
    {-2,3,4,0,0,2,-2},
    {-2,0,4,-1,3,3,-2},
    {-2,2,1,4,1,3,-2},
    {-2,-2,2,1,0,-2,-2},
    {-2,-2,-2,-2,-2,-2,-2}
  };
  /**
   * The number tokens of the default board.
   */
  private final static int[][] defaultNumbers = new int[][] {
    {-1,-1,-1,-1,-1,-1,-1},
    {-1,-1,-1,4,-1,-1,-1},
    {-1,9,2,5,6,9,-1},
    {-1,3,8,0,12,4,-1},
    {-1,3,5,10,8,10,-1},
    {-1,-1,6,11,11,-1,-1},
    {-1,-1,-1,-1,-1,-1,-1}
  };
  /**
   * Used to handle the location of harbours
   */
  private final static int[][] harbourSlots = new int[][] {
    {5,-1,-1,3,-1},
    {-1,-1,5,-1,-1},
    {5,-1,-1,4,-1},
    {-1,-1,0,-1,-1},
    {5,-1,-1,2,-1},
    {-1,-1,1,-1,-1}
  };

  private final Card[][] cells;
  private final Vector vertices = new Vector();
  private final Vector edges = new Vector();
  private Card robber = null;
  private Card desert = null;

  private final Vector tokenCells = new Vector(19);
  private final Vector landCells = new Vector(19);

  private final int[] resources;
  private int[] rates = new int[5];

  public static HexBoard createBoard() {
    return build(defaultTypes,defaultNumbers,sequence);
  }

  public static HexBoard createRandomBoard() {
    //Generate a list of resources in a random order
    Vector vList = ArrayUtil.toVector(sequence);
    ArrayUtil.shuffle(vList);
    // resourceList is a random permutation of sequence and sets the harbour order.
    int[] resourceList = new int[6];
    for (int i=0; i<vList.size(); i++)
      resourceList[i] = ((Integer)vList.elementAt(i)).intValue();
    //Generate a random board
    Vector resources = new Vector(19);
    //Add the desert
    resources.addElement(new Integer(-1));
    //Add all of the resources that may be included in the game
    for (int i=0; i<Card.TILE_COUNTS.length; i++)
      for (int j=0; j<Card.TILE_COUNTS[i]; j++)
        resources.addElement(new Integer(i));
    //Randomize the cards!
    ArrayUtil.shuffle(resources);
    //Collect cards into a grid
    int[][] newGrid = new int[7][7];
    // Land slots are filled row by row from the shuffled list. It needs one entry per land slot
    // (19 in layoutMask); firstElement throws NoSuchElementException on an empty Vector.
    for (int i=0; i<7; i++) {
      for (int j=0; j<7; j++) {
        if (layoutMask[i][j] == 2)  {
          newGrid[i][j] = ((Integer)resources.firstElement()).intValue();
          resources.removeElementAt(0);
        }
      }
    }
    HexBoard board = new HexBoard(newGrid,resourceList);
    //Place the numbers in the generated board to form Catan
    board.placeNumbers(HexBoard.numberTokens);
    // Rates and cell indexes depend on the numbers just placed.
    board.computeRates();
    board.indexCells();
    return board;
  }

  /**
   * Builds a board from a grid of card types and a grid of number tokens.
   * @param types - The card type of each card
   * @param numbers - The number token of each card
   * @param resourceList - An int [] of the resource types used in this game.
   * @return The newly created HexBoard.
   */
  public static HexBoard build(int[][] types, int[][] numbers, int[] resourceList) {
    HexBoard h = new HexBoard(types,resourceList);
    //Place the numbers in the generated board to form Catan
    for (int i=0; i<7; i++) {
      for (int j=0; j<7; j++) {
        // Only land slots are read from numbers; other entries are ignored.
        if (layoutMask[i][j] == 2)
          h.cells[i][j].setNumber(numbers[i][j]);
      }
    }
    h.computeRates();
    h.indexCells();
    return h;
  }

  /**
   * Initializes a game board with cards mapped out
   * as defined by HexBoard's layoutMask, links its edges
   * and vertices and places the harbours.
   * @param nCells - The card type of each card.
   * @param resourceList - The resource types used in this game.
   */
  private HexBoard(int[][] nCells, int[] resourceList) {
    // Order matters: edges must exist before vertices read them, vertices before edges take their
    // ends, and harbours need edge ends to mark ports.
    this.cells = buildCells(nCells);
    this.resources = resourceList;
    //Initialize all Edges
    linkEdges();
    //Create all necessary Intersections.
    linkVertices();
    //Locate the vertices for all Edges
    linkEdgeEnds();
    //Initialize vertex locations
    initVertices();
    //Place harbors on the new game board
    placeHarbours(resourceList);
  }

  /**
   * Reads the tile numbers, so it must run after they are placed. Reset first so repeated calls do
   * not add up.
   */
  private int[] computeRates() {
    for (int i=0; i<rates.length; i++) rates[i] = 0;
    Card c = null;
    for (int i=0; i<7; i++) {
      for (int j=0; j<7; j++) {
        if ((c = cells[i][j]) == null)
          continue;
        // Desert (-1) and border (-2) cards are not counted. The number must be a valid index into
        // diceSumWeights.
        if (c.type >= 0)
          rates[c.type] += GameState.diceSumWeights[c.getNumber()];
      }
    }
    // Each rate is the smallest total times 36, divided by the type's own total. Totals of 10 and
    // 15 give 36 and 24. Every type 0 to 4 needs a nonzero total, or the division throws
    // ArithmeticException.
    int min = rates[0];
    for (int i=1; i<rates.length; i++)
      if (min > rates[i])
        min = rates[i];
    for (int i=0; i<rates.length; i++)
      rates[i] = min*36/rates[i];
    return rates;
  }

  public final int getRate(int type) {
    return rates[type];
  }

  public final Card cellAt(int i, int j) {
    // cellAt(i,j) reads cells[j][i]. Off-grid slots and water both answer null.
    if (j < 0 || j >= 7 || i < 0 || i>=7) return null;
    return cells[j][i];
  }

  /**
   * Answers the Card located to the (Int)side of the Card
   * located at (int,int).
   */
  public final Card neighbour(int i, int j, int side) {
    int ti = i;
    int tj = j;
    boolean even = false;
    if (ti % 2 != 0) even = false;
    else even = true;
    // In an even column, sides 1 and 5 reach the row above; in an odd column, sides 2 and 4 reach
    // the row below. Any other side leaves the position as it is and answers this same cell.
    switch (side) {
      case 0: {tj--; break;}
      case 1: {ti++; if (even) tj--; break;}
      case 2: {ti++; if (!even) tj++; break;}
      case 3: {tj++; break;}
      case 4: {ti--; if (!even) tj++; break;}
      case 5: {ti--; if (even) tj--; break;}
    }
    return cellAt(ti,tj);
  }

  public final Card getRobber() {
    return robber;
  }

  public final Card getDesert() {
    return desert;
  }

  public final void setRobber(Card c) {
    robber = c;
  }

  private Card[][] buildCells(int[][] types) {
    Card[][] cells = new Card[7][7];
    for (int i=0; i<7; i++) {
      for (int j=0; j<7; j++) {
        // Water stays null and border slots get type -2 cards. A -1 type marks the desert and the
        // robber's start. If there are several, the last in scan order wins; if there are none,
        // both fields stay null.
        if (layoutMask[i][j] == 1)
          cells[i][j] = new Card(i,j,-2);
        else if (layoutMask[i][j] == 2) {
          cells[i][j] = new Card(i,j,types[i][j]);
          if (types[i][j] == -1) {
            robber = cells[i][j];
            desert = cells[i][j];
          }
        }
      }
    }
    return cells;
  }

  /**
   * tokenCells holds tiles numbered 2 to 12, so the desert's 0 is left out. landCells holds every
   * card above -2, the desert included.
   */
  private void indexCells() {
    tokenCells.removeAllElements();
    landCells.removeAllElements();
    Card c;
    for (int j=0; j<7; j++) {
      for (int i=0; i<7; i++) {
        if ((c = cellAt(i,j)) == null) continue;
        if (c.getNumber() >= 2 && c.getNumber() <= 12)
          tokenCells.addElement(c);
        if (c.type > -2)
          landCells.addElement(c);
      }
    }
  }

  private void placeNumbers(int[] cardNum) {
    //the direction is the number of the side we are looking at
    int dir = 0;
    int i = 0;
    int j = 0;
    // Each entry is {i, j, dir}: a start tile for cellAt and the side to try first. One of the six
    // is picked at random.
    int[][] startLocations = new int[][] {
      {3,1,1},{5,2,2},{5,4,3},{3,5,4},{1,4,5},{1,2,0}
    };
    int r = GameState.random.nextInt(6);
    i = startLocations[r][0];
    j = startLocations[r][1];
    dir = startLocations[r][2];

    Card c = cellAt(i,j);
    int cardNumInd = 0;
    do {
      int cardToPlace = 0;
      // Only types 0 to 4 take a token, in numberTokens order. The desert gets 0, so the 18 tokens
      // cover the 18 other land tiles.
      if (c.type >= 0 && c.type < 5) {
        cardToPlace = cardNum[cardNumInd];
        cardNumInd++;
      }
      c.setNumber(cardToPlace);
      //find next tile to place number on
      for (int k=0; k<6; k++) {
        Card near = null;
        int num = (k+dir) % 6;
        // A tile is a candidate only while its number reads -1, so each tile is numbered once.
        if ((near = neighbour(c.col,c.row,num)) != null)
          if (near.type != -2)
            if (near.getNumber() == -1) {
              dir = num;
              break;
            }
        if (k == 5) dir = -1;
      }
      // Once dir is -1, neighbour answers c itself and the loop ends.
      c = neighbour(c.col,c.row,dir);
    } while (dir != -1);
  }

  /**
   * This method links up all neighboring cards making sure
   * that their two neighboring edges are pointing to the same
   * ScreenSlot object.
   */
  private void linkEdges() {
    edges.removeAllElements();
    Card c;
    for (int j=0; j<7; j++) {
      for (int i=0; i<7; i++) {
        if ((c = cellAt(i,j)) == null) continue;
        if (c.type == -2) continue;
        for (int k=0; k<6; k++) {
          // The first land card to reach an edge creates it and also hands it to the neighbour
          // across side k. This is the only way border cards get edges.
          if (c.getEdge(k) == null) {
            ScreenSlot edge = new ScreenSlot();
            edges.addElement(edge);
            c.setEdge(edge,k);
            //Link the slots here
            Card other = null;
            if ((other = neighbour(i,j,k)) != null)
              other.setOppositeEdge(edge,k);
          }
        }
      }
    }
  }

  /**
   * This method fills each and every card's vertices with proper
   * corresponding vertices.
   */
  private void linkVertices() {
    vertices.removeAllElements();
    Card c;
    for (int j=0; j<7; j++) {
      for (int i=0; i<7; i++) {
        if ((c = cellAt(i,j)) == null) continue;
        if (c.type == -2) continue;
        for (int k=0; k<6; k++) {
          Intersection vertex = null;
          //vertex exists, continue on
          if (c.getVertex(k) != null) continue;
          //vertex doesn't exist, make one.
          vertex = new Intersection();
          vertices.addElement(vertex);
          //Answer the panels that should be bordering vertex
          //by finding out which cards are neighbouring
          //(i,j) on side k
          Card leftCard = neighbour(i,j,(k+5)%6);
          Card rightCard = neighbour(i,j,k);
          Card[] tiles = new Card[] {rightCard, c, leftCard};
          //Do the same for edges
          ScreenSlot leftEdge = null;
          // leftEdge is the edge between the two neighbours, taken from whichever one exists. If
          // both are off the grid it stays null.
          if (leftCard != null)
            leftEdge = leftCard.getEdge((k+1) % 6);
          else if (rightCard != null)
            leftEdge = rightCard.getEdge((k+4) % 6);
          ScreenSlot rightEdge = c.getEdge(k);
          ScreenSlot topEdge = c.getEdge((k+5) % 6);
          ScreenSlot[] edges = new ScreenSlot[] {leftEdge,rightEdge,topEdge};
          // s and t rotate which neighbour card and which edge go into slot p for each corner k.
          // For k=0, s=3 and t=3, so there is no rotation. For k=1, s=3 and t=2, so hex slot 0
          // gets leftCard. For k=4, s=1 and t=1.
          int s = 3-k/2%3;
          int t = 3-(k+1)/2%3;
          //TODO: MAJOR PROBLEM:
          //If the vertices are assigned tiles and edges
          // in an inconsistent manner, they will not have
          //the ability to be counterclockwise ordered
          //on the list.
          //Set the panels' to the vertex
          for (int p = 0; p<3; p++) {
            vertex.setHex(tiles[(p+t)%3],p);
            vertex.setRoad(edges[(p+s)%3],p);
          }
          c.setVertex(vertex,k);
          //Set his neighbours to the vertex
          if (leftCard != null) leftCard.setVertex(vertex,(k+2)%6);
          if (rightCard != null) rightCard.setVertex(vertex,(k+4)%6);
        }
      }
    }
  }

  /**
   * This method adds two vertices to an edge for the sake of calculation and referencing.
   */
  private void linkEdgeEnds() {
    Card c;
    ScreenSlot edge;
    for (int j=0; j<7; j++) {
      for (int i=0; i<7; i++) {
        if ((c = cellAt(i,j)) == null) continue;
        if (c.type == -2) continue;
        for (int k=0; k<6; k++) {
          //Answer this edges' anchor points
          edge = c.getEdge(k);
          // Each shared edge gets its ends once, from the first land card that reaches it: that
          // card's corners k and k+1.
          if (edge.getEnd(0) != null || edge.getEnd(1) != null) continue;
          Intersection vA = c.getVertex(k);
          Intersection vB = c.getVertex((k+1)%6);
          edge.setEnd(vA,0);
          edge.setEnd(vB,1);
        }
      }
    }
  }

  /**
   * Initializes the location of all vertices.
   */
  private void initVertices() {
    Card c;
    for (int j=0; j<7; j++) {
      for (int i=0; i<7; i++) {
        if ((c = cellAt(i,j)) == null) continue;
        if (c.type == -2) continue;
        for (int k=0; k<6; k++)
          c.getVertex(k).updateLocation();
      }
    }
  }

  /**
   * Places harbours on the edges between border cards and land cards,
   * walking along the border cards from the top one.
   */
  private void placeHarbours(int[] resourceList) {
    //Collect the harbour slots of each resource in the given order
    Vector tempList = ArrayUtil.toVector(resourceList);
    // Six resource values with five slots each give 30 entries, one per land-facing side along the
    // border ring. A -1 entry leaves that side without a harbour but still uses up its slot.
    int[] harbourNumbers = new int[30];
    int ind = 0;
    for (int i=0; i<tempList.size(); i++) {
      // Each resource value selects a row of harbourSlots, so resourceList must hold values 0 to
      // 5. Its order decides which row of slots is used first along the ring.
      int[] harbourSet = harbourSlots[((Integer)tempList.elementAt(i)).intValue()];
      for (int j=0; j<harbourSet.length; j++)
        harbourNumbers[ind++] = harbourSet[j];
    }
    //the direction is the number of the side we are looking at
    int dir = 2;
    // Start on the top border card, cells[0][3]; cellAt takes the second index first.
    int i = 3;
    int j = 0;
    //Actual placing of harbours
    Card c = cellAt(i,j);
    int harPlacer = 0;
    // The walk ends only after all 30 entries are used, so it must meet that many land-facing
    // border sides.
    do {
      //find the next border card
      for (int k=0; k<6; k++) {
        Card near = null;
        int num = (k+dir) % 6;
        if ((near = neighbour(c.col,c.row,num)) != null)
          if (near.type == -2) {
            dir = num;
            break;
          }
        if (k == 5) dir = -1;
      }
      //the side of the card that will hold a harbor
      int side = dir;
      Card anchor = c;
      Vector tileList = new Vector();
      // Collect the sides of this border card that face land, from side+5 down to side. Each one
      // takes the next harbour entry.
      for (int k=side+5; k>=side; k--) {
        Card next = neighbour(anchor.col,anchor.row,k % 6);
        if (next != null && next.type != -2)
          tileList.addElement(new Integer(k % 6));
      }
      //And finally for every side of this card
      //place a harbour of type harbourNum[harPlacer]
      for (int k=0; k<tileList.size(); k++) {
        int harbourNum = harbourNumbers[harPlacer];
        if (harbourNum >= 0) {
          int siderSide = ((Integer)tileList.elementAt(k)).intValue();
          ScreenSlot harborEdge = c.getEdge(siderSide);
          // A harbour marks both corners of its coast edge as ports.
          harborEdge.getEnd(0).setPort(harbourNum);
          harborEdge.getEnd(1).setPort(harbourNum);
          c.setHarbour(harbourNum,siderSide);
        }
        harPlacer++;
      }
      c = neighbour(c.col,c.row,dir);
    } while (harPlacer < harbourNumbers.length);
  }

  public final String toString() {
    String str = "";
    Card c;
    for (int j=0; j<7; j++) {
      for (int i=0; i<7; i++) {
        if ((c = cells[j][i]) != null)
          str+=" "+cells[j][i].getNumber();
        else
          str+="- ";
      }
      str+="\n";
    }
    return str;
  }

  //------------------------------
  // [[ MOUSE SELECTION RELATED ]]
  //------------------------------

  /**
   * Collect cells containing a particular number.
   */
  public final Vector cellsWithNumber(int number) {
    Vector list = new Vector(2);
    for (int i=0, len=tokenCells.size(); i<len; i++) {
      Card c = (Card)tokenCells.elementAt(i);
      // The tile under the robber is left out.
      if (c.getNumber() == number && c != robber)
        list.addElement(c);
    }
    return list;
  }

  /**
   * Returns the internal Vector, not a copy.
   */
  public final Vector getLandCells() {
    return landCells;
  }

  public final Vector getVertices() {
    return vertices;
  }

  public final Vector getOpenVertices() {
    Vector list = new Vector();
    Intersection n;
    for (int i=0; i<vertices.size(); i++)
      if ((n = (Intersection)vertices.elementAt(i)).canSettle())
        list.addElement(n);
    return list;
  }

  //-------------------------------
  // [ NON UTILITY METHODS ]
  //-------------------------------

  /**
   * Answers the vertex on side k of the Card located at (i,j).
   */
  public final Intersection vertexAt(int i, int j, int k) {
    return cellAt(i,j).getVertex(k);
  }

  public final Intersection readVertex(DataInputStream in) throws IOException {
    int j = in.readByte();
    int i = in.readByte();
    int k = in.readByte();
    // The bytes come in the order j, i, k and must name a card on the grid.
    return vertexAt(i,j,k);
  }

  public static Intersection maxVertex(Vector vertices) {
    // vertices must not be empty. On a tie the earliest vertex is kept.
    Intersection maxVertex = (Intersection)vertices.elementAt(0);
    Intersection vertex = null;
    for (int j = 1; j<vertices.size(); j++) {
      vertex = (Intersection)vertices.elementAt(j);
      if (vertex.getResourceYield() > maxVertex.getResourceYield())
        maxVertex = vertex;
    }
    return maxVertex;
  }

  /**
   * Answers the vertices sorted by their score for the given unit,
   * using a merge sort.
   */
  public static Vector sortVertices(Vector vList, Unit seeker) {
    Intersection[] vertices = new Intersection[vList.size()];
    for (int i=0; i<vertices.length; i++)
      vertices[i] = (Intersection)vList.elementAt(i);
    // An empty list gives high = -1, and nothing is sorted.
    mergeSort(vertices,seeker.getId(),0,vertices.length-1);
    Vector sortedList = new Vector(vList.size());
    for (int i=0; i<vertices.length; i++)
      sortedList.addElement(vertices[i]);
    return sortedList;
  }

  private static void mergeSort (Intersection[] array, int id, int low, int high) {
    if (low < high) {
      int middle = (low + high) / 2;  //Get middle index
      mergeSort(array, id, low, middle);  //Sort left half
      mergeSort(array, id, middle + 1, high);  //Sort right half
      //Copy both halves, each ending in a sentinel with the highest score
      Intersection[] lower = new Intersection[middle - low + 2];
      for (int k = 0; k < middle - low + 1; k++)
        lower[k] = array[low + k];
      // Real scores must stay below Integer.MAX_VALUE so a sentinel never wins a comparison. The
      // sentinel is scored only for id.
      lower[middle - low + 1] = new Intersection();
      lower[middle - low + 1].setScore(id,Integer.MAX_VALUE);
      Intersection[] upper = new Intersection[high - (middle + 1) + 2];
      for (int k = 0; k < high - (middle + 1) + 1; k++)
        upper[k] = array[middle + 1 + k];
      upper[high - (middle + 1) + 1] = new Intersection();
      upper[high - (middle + 1) + 1].setScore(id,Integer.MAX_VALUE);
      //Merge both halves back into the array
      int lowInd = 0;
      int highInd = 0;
      for (int k = low; k <= high; k++) {
        // Sorts in ascending order. On equal scores the upper element goes first, so ties do not
        // keep their input order.
        if (lower[lowInd].getScore(id) < upper[highInd].getScore(id)) {
          array[k] = lower[lowInd];
          lowInd++;
        } else {
          array[k] = upper[highInd];
          highInd++;
        }
      }
    }
  }

  /**
   * Answers the roads of the shortest open path between two vertices,
   * or null when there is none or when one of them holds a building
   * of another unit.
   * @param start
   * @param curVertex
   * @param owner
   */
  public final Vector findPathFor(Intersection start, Intersection curVertex, Unit owner) {
    if (start == curVertex) return null;
    //Case: one of the vertices are owned by the enemy
    if (start.hasBuilding() && start.getOwner() != owner) return null;
    if (curVertex.hasBuilding() && curVertex.getOwner() != owner) return null;
    return findPath(start,curVertex);
  }

  public final Vector findPath(Intersection start, Intersection curVertex) {
    traverse(start);
    // start.next stays null, so a path to start itself also answers null. Roads are listed from
    // curVertex back toward start.
    if (curVertex.next != null) {
      Intersection v = curVertex;
      Vector shortestPath = new Vector();
      while(v.next != start) {
        shortestPath.addElement(v.roadTo(v.next));
        v = v.next;
      }
      // The loop stops one step short; this adds the road into start.
      shortestPath.addElement(v.roadTo(v.next));
      return shortestPath;
    }
    return null;
  }

  /**
   * Assigns every vertex reachable from start a "next" vertex
   * on the shortest path back to start.  Vertices holding a building
   * end a path, except start itself.
   *
   * Use "next" to traverse the found group path!
   * @param start The starting point to set the path for
   * @return The list of traversed vertices (which means the
   * next pointers are also set for .next traversal)
   */
  public final Vector traverse(Intersection start) {
    Intersection v = null;
    Vector vList = vertices;
    for (int i=0; i<vList.size(); i++) {
      v = (Intersection)vList.elementAt(i);
      // An index of -1 marks a vertex not yet reached.
      v.index = -1;
      v.next = null;
    }
    start.index = 0;
    Vector dis = new Vector(vList.size());
    Vector neighbors = new Vector(vList.size());
    neighbors.addElement(start);
    ScreenSlot s = null;
    Intersection nextV = null;
    // neighbors is used first in, first out, so index counts roads from start and next lies on a
    // route with the fewest roads. Owned roads are never crossed.
    while (neighbors.size() > 0) {
      v = (Intersection)neighbors.elementAt(0);
      neighbors.removeElementAt(0);
      dis.addElement(v);
      //If this vertex has a building, stop the path here
      if (v.hasBuilding() && v != start)
        continue;
      for (int i=0; i<3; i++) {
        if ((s = v.getRoad(i)) == null) continue;
        if (s.hasOwner()) continue;
        nextV = s.getOtherEnd(v);
        if (nextV.index != -1) continue;
        nextV.index = v.index+1;
        nextV.next = v;
        neighbors.addElement(nextV);
      }
    }
    return dis;
  }

  //----------------------
  // [ LONGEST ROAD ]
  //----------------------

  /**
   * Finds the unit's longest roads and hands them, together with
   * all of its paths of at least three roads, to the unit.
   * @param unit
   */
  public final void updateLongestRoad(Unit unit) {
    Vector roads = unit.getRoads();
    ScreenSlot edge = null;
    Vector traversedEdges = null;

    Vector goodPaths = new Vector();
    Vector bestPaths = new Vector();
    PathSet path = null;
    PathSet bestPath = new PathSet();
    int betterSize = 0;

    for (int i=0; i<roads.size(); i++) {
      edge = (ScreenSlot)roads.elementAt(i);
      traversedEdges = traverseEdges(edge,unit);

      edge = (ScreenSlot)traversedEdges.firstElement();
      ScreenSlot edge2 = null;
      for (int j=1; j<traversedEdges.size(); j++) {
        edge2 = (ScreenSlot)traversedEdges.elementAt(j);
        if (edge.index < edge2.index) edge = edge2;
      }
      // betterSize is the road count up to the deepest edge reached.
      betterSize = edge.index+1;
      if (bestPath.size() < betterSize) {
        //Longer path found, dump the shorter ones
        bestPaths.removeAllElements();
      }
      // Paths of three or more roads go to goodPaths, without duplicates, whatever the best
      // length.
      if (betterSize >= 3) {
        path = new PathSet(edge);
        if (!path.containsPath(goodPaths)) goodPaths.addElement(path);
      }
      //-------------------------
      //Best path (of all roads)
      if (bestPath.size() <= betterSize) {
        // Paths equal in length to the best are kept alongside it.
        bestPath = new PathSet(edge);
        if (!bestPath.containsPath(bestPaths))
          bestPaths.addElement(bestPath);
      }
    }
    //--------------------------
    unit.setLongestRoads(bestPaths);
    unit.findRoadLink(this,goodPaths);
  }

  /**
   * This method finds all edges of the unit reachable from start.
   * (Edge indices record how many turns away from the start each
   * edge occurs).
   * @param start
   * @param unit
   * @return A list of traversed edges (recorded from index 0 to X)
   */
  private Vector traverseEdges(ScreenSlot start, Unit unit) {
    ScreenSlot edge = null;
    Vector roads = unit.getRoads();
    // Only the unit's own roads are reset, since visitEdges enters no other edges.
    for (int j=0; j<roads.size(); j++) {
      edge = (ScreenSlot)roads.elementAt(j);
      edge.index = -1;
      edge.next = null;
    }
    Vector traversedEdges = new Vector(roads.size());
    start.index = 0;
    traversedEdges.addElement(start);
    visitEdges(start,null,traversedEdges,unit);
    return traversedEdges;
  }

  /**
   * The core method of recursion for traversing edges (above).
   */
  private void visitEdges(ScreenSlot currEdge, Intersection parent, Vector traversedEdges, Unit owner) {
    ScreenSlot trialEdge = null;
    Intersection vertex = null;
    for (int i=0; i<2; i++) {
      vertex = currEdge.getEnd(i);
      // Never step back through the vertex just left. Another unit's building blocks the way.
      if (vertex == parent) continue;
      if (vertex == null) continue;
      if (vertex.hasBuilding() && vertex.getOwner() != owner)
        continue;
      //Look for next unexplored edge to take
      for (int j=0; j<3; j++) {
        trialEdge = vertex.getRoad(j);
        if (trialEdge == null) continue;
        if (trialEdge.index != -1) continue;//already visited edge!
        if (trialEdge.getOwner() != owner) continue;//Opponent's path here!
        // index counts roads from start along this depth-first walk. An edge keeps the depth at
        // which it is first reached.
        trialEdge.index = currEdge.index + 1;
        trialEdge.next = currEdge;
        traversedEdges.addElement(trialEdge);
        visitEdges(trialEdge,vertex,traversedEdges,owner);
      }
    }
  }

  //-------------------
  // [ PATH TYPES ]
  //-------------------

  /**
   * Answers the free edges next to the vertices reached by the unit's roads.
   */
  public static Vector adjacentFreeEdges(Unit unit) {
    return adjacentFreeEdgesOf(reachableVertices(unit));
  }

  public static Vector reachableVertices(Unit unit) {
    Vector unitRoads = unit.getRoads();
    Vector list = new Vector();
    ScreenSlot currEdge = null;
    Intersection startPoint = null;
    //Collect all accessable vertices by this path
    for (int i=0; i<unitRoads.size(); i++) {
      currEdge = (ScreenSlot)unitRoads.elementAt(i);
      for (int j=0; j<2; j++) {
        startPoint = currEdge.getEnd(j);
        // An end holding another unit's building is not reachable. Duplicates are dropped.
        if (startPoint.hasBuilding() && startPoint.getOwner() != unit) continue;
        if (!list.contains(startPoint))
          list.addElement(startPoint);
      }
    }
    return list;
  }

  public static Vector adjacentFreeEdgesOf(Vector vertices) {
    Vector roads = new Vector();
    //Do this by finding roads within view that are not occupied!
    ScreenSlot currEdge = null;
    Intersection vertex = null;
    for (int i=0; i<vertices.size(); i++) {
      vertex = (Intersection)vertices.elementAt(i);
      //go over all accessable edges and see if they have zero screen
      for (int j=0; j<3; j++)
        if ((currEdge = vertex.getRoad(j)) != null
            && !currEdge.hasOwner()
            && !roads.contains(currEdge))
          roads.addElement(currEdge);
    }
    return roads;
  }

  //------------------------
  // [ LOADING & SAVING ]
  //------------------------

  /**
   * Load and initialize a HexBoard from a byteStream
   */
  public static HexBoard readBoard(DataInputStream stream) throws IOException {
    // Read in writeBoard's order. For each slot of the 7 by 7 grid: a presence flag, then type and
    // number as signed bytes, so -1 and -2 come back unchanged. Then six resource bytes and the
    // robber's two coordinates.
    int[][] tokenDisk = new int[7][7];
    int[][] cardDisk = new int[7][7];
    for (int i=0; i<7; i++) {
      for (int j=0; j<7; j++) {
        // The flag only skips absent slots. build recreates the cards from layoutMask and reads
        // only the land slots.
        if (!stream.readBoolean()) continue;
        cardDisk[i][j] = stream.readByte();
        tokenDisk[i][j] = stream.readByte();
      }
    }
    int[] newResources = new int[6];
    for (int i=0; i<newResources.length; i++)
      newResources[i] = stream.readByte();
    HexBoard board = HexBoard.build(cardDisk,tokenDisk,newResources);
    // Java evaluates arguments left to right, so the first byte read becomes cellAt's first
    // argument.
    Card c = board.cellAt(stream.readByte(),stream.readByte());
    // Replaces the desert robber set while building.
    board.robber = c;
    return board;
  }

  /**
   * Write a complete board to stream.
   */
  public static void writeBoard(DataOutputStream stream, HexBoard board) throws IOException {
    Card c;
    for (int i=0; i<7; i++) {
      for (int j=0; j<7; j++) {
        if ((c = board.cells[i][j]) != null) {
          stream.writeBoolean(true);
          stream.writeByte(board.cells[i][j].type);
          stream.writeByte(board.cells[i][j].getNumber());
        } else
          stream.writeBoolean(false);
      }
    }
    // readBoard reads exactly six resource bytes.
    for (int i=0; i<board.resources.length; i++)
      stream.writeByte(board.resources[i]);
    stream.writeByte(board.robber.col);
    stream.writeByte(board.robber.row);
  }

}
