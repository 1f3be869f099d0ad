package cn.com.sellato.bean;

public class Capability {

    /**
     * One capable flag per letter, listed in the same letter order as the enable flags below, so
     * the two lists can be checked against each other.
     */
    private boolean capableP;
    private boolean capableB;
    private boolean capableR;
    private boolean capableO;
    private boolean capableA;
    private boolean capableS;
    private boolean capableV;
    private boolean capableE;
    private boolean capableG;
    private boolean capableD;
    private boolean capableH;
    private boolean capableC;
    private boolean capableF;
    private boolean capableT;
    private boolean capableJ;
    private boolean capableK;
    private boolean capableI;
    private boolean capableL;

    /**
     * Enable flags, with the same letters in the same order. Adding a letter means adding a field
     * here and above, plus two accessor pairs.
     */
    private boolean enableP;
    private boolean enableB;
    private boolean enableR;
    private boolean enableO;
    private boolean enableA;
    private boolean enableS;
    private boolean enableV;
    private boolean enableE;
    private boolean enableG;
    private boolean enableD;
    private boolean enableH;
    private boolean enableC;
    private boolean enableF;
    private boolean enableT;
    private boolean enableJ;
    private boolean enableK;
    private boolean enableI;
    private boolean enableL;

    /**
     * Accessor order differs from field order. L's capable pair comes first, I's capable and
     * enable pairs sit among the capable accessors, and enableL's pair closes the class.
     */
    public boolean isCapableL() {
        return capableL;
    }

    public void setCapableL(boolean capableL) {
        this.capableL = capableL;
    }

    /**
     * Boolean getters use the is prefix, so JavaBeans introspection exposes them as properties
     * named capableP, enableP and so on.
     */
    public boolean isCapableP() {
        return capableP;
    }

    public void setCapableP(boolean capableP) {
        this.capableP = capableP;
    }

    public boolean isCapableB() {
        return capableB;
    }

    public void setCapableB(boolean capableB) {
        this.capableB = capableB;
    }

    public boolean isCapableR() {
        return capableR;
    }

    public void setCapableR(boolean capableR) {
        this.capableR = capableR;
    }

    public boolean isCapableO() {
        return capableO;
    }

    public void setCapableO(boolean capableO) {
        this.capableO = capableO;
    }

    public boolean isCapableI() {
        return capableI;
    }

    public void setCapableI(boolean capableI) {
        this.capableI = capableI;
    }

    public boolean isEnableI() {
		return enableI;
	}

	public void setEnableI(boolean enableI) {
		this.enableI = enableI;
	}

	/**
	 * Capable accessors resume with A and run in field order through K.
	 */
	public boolean isCapableA() {
        return capableA;
    }

    public void setCapableA(boolean capableA) {
        this.capableA = capableA;
    }

    public boolean isCapableS() {
        return capableS;
    }

    public void setCapableS(boolean capableS) {
        this.capableS = capableS;
    }

    public boolean isCapableV() {
        return capableV;
    }

    public void setCapableV(boolean capableV) {
        this.capableV = capableV;
    }

    public boolean isCapableE() {
        return capableE;
    }

    public void setCapableE(boolean capableE) {
        this.capableE = capableE;
    }

    public boolean isCapableG() {
        return capableG;
    }

    public void setCapableG(boolean capableG) {
        this.capableG = capableG;
    }

    public boolean isCapableD() {
        return capableD;
    }

    public void setCapableD(boolean capableD) {
        this.capableD = capableD;
    }

    public boolean isCapableH() {
        return capableH;
    }

    public void setCapableH(boolean capableH) {
        this.capableH = capableH;
    }

    public boolean isCapableC() {
        return capableC;
    }

    public void setCapableC(boolean capableC) {
        this.capableC = capableC;
    }

    public boolean isCapableF() {
        return capableF;
    }

    public void setCapableF(boolean capableF) {
        this.capableF = capableF;
    }

    public boolean isCapableT() {
        return capableT;
    }

    public void setCapableT(boolean capableT) {
        this.capableT = capableT;
    }

    public boolean isCapableJ() {
        return capableJ;
    }

    public void setCapableJ(boolean capableJ) {
        this.capableJ = capableJ;
    }

    public boolean isCapableK() {
        return capableK;
    }

    public void setCapableK(boolean capableK) {
        this.capableK = capableK;
    }

    /**
     * Enable accessors from P to K follow field order; I's pair is above and L's pair is at the
     * end.
     */
    public boolean isEnableP() {
        return enableP;
    }

    public void setEnableP(boolean enableP) {
        this.enableP = enableP;
    }

    public boolean isEnableB() {
        return enableB;
    }

    public void setEnableB(boolean enableB) {
        this.enableB = enableB;
    }

    public boolean isEnableR() {
        return enableR;
    }

    public void setEnableR(boolean enableR) {
        this.enableR = enableR;
    }

    public boolean isEnableO() {
        return enableO;
    }

    public void setEnableO(boolean enableO) {
        this.enableO = enableO;
    }

    public boolean isEnableA() {
        return enableA;
    }

    public void setEnableA(boolean enableA) {
        this.enableA = enableA;
    }

    public boolean isEnableS() {
        return enableS;
    }

    public void setEnableS(boolean enableS) {
        this.enableS = enableS;
    }

    public boolean isEnableV() {
        return enableV;
    }

    public void setEnableV(boolean enableV) {
        this.enableV = enableV;
    }

    public boolean isEnableE() {
        return enableE;
    }

    public void setEnableE(boolean enableE) {
        this.enableE = enableE;
    }

    public boolean isEnableG() {
        return enableG;
    }

    public void setEnableG(boolean enableG) {
        this.enableG = enableG;
    }

    public boolean isEnableD() {
        return enableD;
    }

    public void setEnableD(boolean enableD) {
        this.enableD = enableD;
    }

    public boolean isEnableH() {
        return enableH;
    }

    public void setEnableH(boolean enableH) {
        this.enableH = enableH;
    }

    public boolean isEnableC() {
        return enableC;
    }

    public void setEnableC(boolean enableC) {
        this.enableC = enableC;
    }

    public boolean isEnableF() {
        return enableF;
    }

    public void setEnableF(boolean enableF) {
        this.enableF = enableF;
    }

    public boolean isEnableT() {
        return enableT;
    }

    public void setEnableT(boolean enableT) {
        this.enableT = enableT;
    }

    public boolean isEnableJ() {
        return enableJ;
    }

    public void setEnableJ(boolean enableJ) {
        this.enableJ = enableJ;
    }

    public boolean isEnableK() {
        return enableK;
    }

    public void setEnableK(boolean enableK) {
        this.enableK = enableK;
    }

	public boolean isEnableL() {
		return enableL;
	}

	public void setEnableL(boolean enableL) {
		this.enableL = enableL;
	}
}
