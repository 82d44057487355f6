package unnamed;

class EmptyMarker {

}
