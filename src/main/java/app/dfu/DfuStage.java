package app.dfu;

public enum DfuStage {
    NothingIdling,      // 기본 상태
    Initializing,       // 작업 세팅
    FileDownloading,    // 펌웨어 다운로드
    StateRefreshing,    // DFU 모드 상태 갱신
    SwitchingMCUDFU,    // MCU DFU 전환
    UpdatingMCUDFU,     // MCU DFU 업데이트
    ReconnectingNormal, // 일반 연결 재연결
    SwitchingBLEDFU,    // BLE DFU 전환
    UpdatingBLEDFU,     // BLE DFU 업데이트
    AttributeRefreshing,// 시스템 속성 갱신
    NodeRegistering     // 노드 등록
}
