package app/core;

public class WorkRegulator {
}
